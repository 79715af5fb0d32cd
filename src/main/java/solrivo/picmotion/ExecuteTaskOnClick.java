package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Starts the task whichever dialog button is pressed.
 */
class ExecuteTaskOnClick implements DialogInterface.OnClickListener {
	final ManagedAsyncTask task;
	final HistoryScreen screen;
	ExecuteTaskOnClick(HistoryScreen screen, ManagedAsyncTask task) {
		this.screen = screen;
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int which) {
		task.execute();
	}
}
