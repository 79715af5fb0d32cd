/*
 * Cancel handler for the Google+ sharing progress dialog; it sends the task's parent HistoryScreen
 * back through goBackScreen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class GooglePlusShareCancelListener implements
		DialogInterface.OnCancelListener {

	final GooglePlusShareTask task;

	GooglePlusShareCancelListener(final GooglePlusShareTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		this.task.parent.goBackScreen();
	}
}
