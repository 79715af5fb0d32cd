package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Dialog button that starts the given task with no arguments. Which button was pressed is ignored.
 */
class DropboxStartListener implements DialogInterface.OnClickListener {
	final HistoryScreen owner;
	final ManagedAsyncTask task;

	DropboxStartListener(final HistoryScreen owner, ManagedAsyncTask task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.task.execute(new Void[0]);
	}

}
