/*
 * Applies a ProgressBarDialog message on the dialog's handler thread: to the custom message view
 * once onCreate has found it, otherwise through the base ProgressDialog.
 */
package solrivo.picmotion;

class MessageUpdateRunnable implements Runnable {
	
	final ProgressBarDialog dialog;
	final CharSequence message;
	
	MessageUpdateRunnable(ProgressBarDialog dialog, CharSequence message) {
		this.dialog = dialog;
		this.message = message;
	}
	
	@Override
	public void run() {
		if (dialog.messageView != null) {
			dialog.messageView.setText(message);
		} else {
			dialog.superSetMessage(message);
		}
	}
}
