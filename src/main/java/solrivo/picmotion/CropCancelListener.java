/*
 * Cancels the crop task, interrupting its thread, when the task's cancelable progress dialog is
 * dismissed by cancelling, for example with the back key.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class CropCancelListener implements DialogInterface.OnCancelListener {
	final CropTask task;

	CropCancelListener(CropTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
