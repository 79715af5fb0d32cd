package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Starts the task whichever dialog button is pressed.
 */
class ExecuteTaskOnClick implements DialogInterface.OnClickListener {
	final LoadingTask task;
	final HistoryScreen screen;
	ExecuteTaskOnClick(HistoryScreen screen, LoadingTask task) {
		this.screen = screen;
		this.task = task;
	}

	public void onClick(DialogInterface dialog, int which) {
		task.execute();
	}
}
