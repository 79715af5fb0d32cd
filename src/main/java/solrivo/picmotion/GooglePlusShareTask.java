/*
 * Background task that shares the HistoryScreen's video to the package
 * com.google.android.apps.plus through shareToPackage, with no tracking label. preExecute
 * dismisses the parent's share dialog and stores an indeterminate progress dialog in
 * parent.progressDialog; cancelling it returns to the previous screen through
 * GooglePlusShareCancelListener. postExecute hands the null result to the empty onShareDone.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

class GooglePlusShareTask extends ManagedAsyncTask {

	final HistoryScreen parent;

	GooglePlusShareTask(final HistoryScreen parent, final DownloadHost owner) {
		super(owner);
		this.parent = parent;
	}

	protected Void shareToGooglePlus(final Void... params) {
		parent.shareToPackage("com.google.android.apps.plus");
		return null;
	}

	protected void onShareDone(final Void result) {

	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return this.shareToGooglePlus((Void[]) params);
	}

	@Override
	protected void preExecute() {
		parent.shareDialog.dismiss();
		parent.progressDialog = ProgressDialog.show(this.getActivity(), parent.getString(R.string.sendVideo) +" Google+",
				"Loading...", true);
		parent.progressDialog.setCancelable(false);
		parent.progressDialog.setCanceledOnTouchOutside(true);
		parent.progressDialog
				.setOnCancelListener(new GooglePlusShareCancelListener(this));
	}

	@Override
	protected void postExecute(final Object result) {
		this.onShareDone((Void) result);
	}
}
