/*
 * Cancelling the rename progress dialog sends the HistoryScreen that owns the rename listener back
 * through goBackScreen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnCancelListener {

	final RenameFileTask task;

	RenameCancelListener(final RenameFileTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		this.task.parent.owner.goBackScreen();
	}
}
