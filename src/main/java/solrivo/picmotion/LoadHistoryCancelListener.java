/*
 * Cancel callback for LoadHistoryTask's loading dialog; that dialog is cancelable, so the back key
 * reaches goBackScreen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class LoadHistoryCancelListener implements DialogInterface.OnCancelListener {
	final LoadHistoryTask task;

	LoadHistoryCancelListener(LoadHistoryTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.owner.goBackScreen();
	}
}
