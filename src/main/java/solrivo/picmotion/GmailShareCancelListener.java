/*
 * Cancel handler for the Gmail sharing progress dialog; it sends the task's parent HistoryScreen
 * back through goBackScreen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class GmailShareCancelListener implements DialogInterface.OnCancelListener {

	final GmailShareTask task;

	GmailShareCancelListener(final GmailShareTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		this.task.parent.goBackScreen();
	}
}
