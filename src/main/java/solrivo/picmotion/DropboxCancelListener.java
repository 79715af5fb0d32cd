/*
 * Cancel callback for DropboxShareTask's progress dialog; it calls goBackScreen on that task's
 * HistoryScreen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class DropboxCancelListener implements DialogInterface.OnCancelListener {
	final DropboxShareTask task;

	DropboxCancelListener(DropboxShareTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.owner.goBackScreen();
	}
}
