/*
 * Cancel callback for InstagramShareTask's progress dialog; it calls goBackScreen on the task's
 * HistoryScreen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class InstagramCancelListener implements DialogInterface.OnCancelListener {
	final InstagramShareTask task;

	InstagramCancelListener(InstagramShareTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.owner.goBackScreen();
	}
}
