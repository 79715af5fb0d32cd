package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Cancelling the share progress leaves the screen; the share task itself is not stopped here.
 */
class SkypeShareCancelListener implements DialogInterface.OnCancelListener {

	final SkypeShareTask task;

	SkypeShareCancelListener(final SkypeShareTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {

		this.task.parent.goBackScreen();
	}
}
