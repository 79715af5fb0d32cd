/*
 * Share task for one fixed target package. preExecute closes the share dialog and shows a progress
 * dialog titled with the sendVideo string. The background step calls shareToPackage with the
 * package name, and the done step does nothing. An outside touch cancels the progress dialog, and
 * that runs DropboxCancelListener.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

class DropboxShareTask extends ManagedAsyncTask {
	final HistoryScreen owner;

	DropboxShareTask(HistoryScreen historyScreen, DownloadHost host) {
		super(host);
		owner = historyScreen;
	}

	protected void onUploadDone(Void result) {
	}

	protected Void uploadToDropbox(Void... params) {
		owner.shareToPackage("com.dropbox.android");
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return uploadToDropbox((Void[]) params);
	}

	@Override
	protected void postExecute(Object result) {
		onUploadDone((Void) result);
	}

	@Override
	protected void preExecute() {
		owner.shareDialog.dismiss();
		owner.progressDialog = ProgressDialog.show(getActivity(),
				owner.getString(R.string.sendVideo) + " Dropbox", "Loading...",
				true);
		owner.progressDialog.setCancelable(false);
		owner.progressDialog.setCanceledOnTouchOutside(true);
		owner.progressDialog
				.setOnCancelListener(new DropboxCancelListener(this));
	}
}
