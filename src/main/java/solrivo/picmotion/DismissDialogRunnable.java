/*
 * Runnable that LoginWebViewClient posts to the UI thread when a page finishes; it hides the login
 * progress and logs any failure instead of throwing.
 */
package solrivo.picmotion;

import solrivo.picmotion.log.Logger;

class DismissDialogRunnable implements Runnable {

	final LoginWebViewClient owner;
	final LoginActivity activity;

	DismissDialogRunnable(LoginWebViewClient owner, LoginActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.hideProgress();
		} catch (Exception e) {
			Logger.logDebug("LoginActivity", "Error dissmissDialog");
		}
	}
}
