/*
 * Runnable that LoginWebViewClient posts when a page starts loading; it shows the activity's
 * progress with the text "Loading...".
 */
package solrivo.picmotion;

class ShowLoadingRunnable implements Runnable {
	final LoginWebViewClient owner;
	final LoginActivity activity;

	ShowLoadingRunnable(LoginWebViewClient owner, LoginActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showProgress("Loading...");
	}
}
