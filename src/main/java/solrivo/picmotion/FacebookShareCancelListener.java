/*
 * Cancel handler for the Facebook sharing progress dialog; it returns the task's parent
 * HistoryScreen to its previous screen through goBackScreen.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class FacebookShareCancelListener implements DialogInterface.OnCancelListener {

	final FacebookShareTask task;

	FacebookShareCancelListener(final FacebookShareTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		this.task.parent.goBackScreen();
	}
}
