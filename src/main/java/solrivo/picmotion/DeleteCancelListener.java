/*
 * When the delete progress dialog is cancelled, calls goBackScreen on the HistoryScreen reached
 * through the task's confirm listener.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnCancelListener {
	final DeleteVideoTask task;

	DeleteCancelListener(DeleteVideoTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.confirmListener.owner.goBackScreen();
	}
}
