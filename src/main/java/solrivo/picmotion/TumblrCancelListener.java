/*
 * Cancel callback for TumblrShareTask's progress dialog; it calls goBackScreen on the task's
 * HistoryScreen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class TumblrCancelListener implements DialogInterface.OnCancelListener {
	final TumblrShareTask task;

	TumblrCancelListener(TumblrShareTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.owner.goBackScreen();
	}
}
