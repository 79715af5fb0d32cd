/*
 * Background task that shares the HistoryScreen's video to the package com.facebook.katana through
 * shareToPackageWithTracking, with the tracking label "facebook". preExecute dismisses the
 * parent's share dialog and stores an indeterminate progress dialog in parent.progressDialog;
 * cancelling that dialog returns to the previous screen through FacebookShareCancelListener.
 * doInBackground does the share, and postExecute passes the null result to the empty onShareDone.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

class FacebookShareTask extends ManagedAsyncTask {

	final HistoryScreen parent;

	FacebookShareTask(final HistoryScreen parent, final DownloadHost owner) {
		super(owner);
		this.parent = parent;
	}

	protected Void shareToFacebook(final Void... params) {
		parent.shareToPackageWithTracking("com.facebook.katana", "facebook");
		return null;
	}

	protected void onShareDone(final Void result) {

	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return this.shareToFacebook((Void[]) params);
	}

	@Override
	protected void preExecute() {
		parent.shareDialog.dismiss();
		
		parent.progressDialog = ProgressDialog.show(this.getActivity(), parent.getString(R.string.sendVideo) + " Facebook",
				"Loading...", true);
		parent.progressDialog.setCancelable(false);
		parent.progressDialog.setCanceledOnTouchOutside(true);
		parent.progressDialog
				.setOnCancelListener(new FacebookShareCancelListener(this));
	}

	@Override
	protected void postExecute(final Object result) {
		this.onShareDone((Void) result);
	}
}
