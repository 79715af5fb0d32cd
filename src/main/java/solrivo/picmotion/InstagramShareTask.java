/*
 * Share task for one fixed target package, with the same preExecute pattern as the other share
 * tasks. The background step calls shareToPackage and catches any exception, so the done step
 * still runs after a failure. The done step closes the progress dialog if it is showing, then
 * calls showUpdateDialog with the package name and a display label.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

class InstagramShareTask extends ManagedAsyncTask {
	final HistoryScreen owner;

	InstagramShareTask(HistoryScreen historyScreen, DownloadHost host) {
		super(host);
		owner = historyScreen;
	}

	protected void onInstagramDone(Void result) {
		if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
		owner.showUpdateDialog("com.instagram.android", "Instagram");
	}

	protected Void shareToInstagram(Void... params) {
		try {
			owner.shareToPackage("com.instagram.android");

		} catch (Exception e) {
			return null;
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return shareToInstagram((Void[]) params);
	}

	@Override
	protected void postExecute(Object result) {
		onInstagramDone((Void) result);
	}

	@Override
	protected void preExecute() {
		owner.shareDialog.dismiss();
		owner.progressDialog = ProgressDialog.show(getActivity(),
				owner.getString(R.string.sendVideo) + " Instagram", "Loading...",
				true);
		owner.progressDialog.setCancelable(false);
		owner.progressDialog.setCanceledOnTouchOutside(true);
		owner.progressDialog.setOnCancelListener(new InstagramCancelListener(this));
	}
}
