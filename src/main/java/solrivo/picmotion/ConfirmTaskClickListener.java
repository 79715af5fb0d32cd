package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Any dialog button runs the task with no arguments; which button was pressed is ignored.
 */
class ConfirmTaskClickListener implements DialogInterface.OnClickListener {

	final HistoryScreen parent;
	final ManagedAsyncTask task;

	ConfirmTaskClickListener(final HistoryScreen parent, final ManagedAsyncTask task) {
		this.parent = parent;
		this.task = task;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.task.execute(new Void[0]);
	}
}
