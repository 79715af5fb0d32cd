/*
 * Share task for one fixed target package. preExecute closes the share dialog and shows a progress
 * dialog titled with the sendVideo string. The background step calls shareToPackage, and the done
 * step does nothing. An outside touch cancels the dialog, and that runs TumblrCancelListener.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

class TumblrShareTask extends ManagedAsyncTask {
	final HistoryScreen owner;

	TumblrShareTask(HistoryScreen historyScreen, DownloadHost host) {
		super(host);
		owner = historyScreen;
	}

	protected void onUploadDone(Void result) {
	}

	protected Void uploadToTumblr(Void... params) {
		owner.shareToPackage("com.tumblr");
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return uploadToTumblr((Void[]) params);
	}

	@Override
	protected void postExecute(Object result) {
		onUploadDone((Void) result);
	}

	@Override
	protected void preExecute() {
		owner.shareDialog.dismiss();
		owner.progressDialog = ProgressDialog.show(getActivity(),
				owner.getString(R.string.sendVideo) + " Tumblr", "Loading...",
				true);
		owner.progressDialog.setCancelable(false);
		owner.progressDialog.setCanceledOnTouchOutside(true);
		owner.progressDialog.setOnCancelListener(new TumblrCancelListener(this));
	}
}
