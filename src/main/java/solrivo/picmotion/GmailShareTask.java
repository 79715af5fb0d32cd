/*
 * Background task that shares the HistoryScreen's video to the package com.google.android.gm
 * through shareToPackage, with no tracking label. preExecute dismisses the parent's share dialog
 * and stores an indeterminate progress dialog in parent.progressDialog; cancelling it returns to
 * the previous screen through GmailShareCancelListener. postExecute hands the null result to the
 * empty onShareDone.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

class GmailShareTask extends ManagedAsyncTask {

	final HistoryScreen parent;

	GmailShareTask(final HistoryScreen parent, final DownloadHost owner) {
		super(owner);
		this.parent = parent;
	}

	protected Void shareToGmail(final Void... params) {
		parent.shareToPackage("com.google.android.gm");
		return null;
	}

	protected void onShareDone(final Void result) {

	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return this.shareToGmail((Void[]) params);
	}

	@Override
	protected void preExecute() {
		parent.shareDialog.dismiss();
		parent.progressDialog = ProgressDialog.show(this.getActivity(), parent.getString(R.string.sendVideo) + " Gmail",
				"Loading...", true);
		parent.progressDialog.setCancelable(false);
		parent.progressDialog.setCanceledOnTouchOutside(true);
		parent.progressDialog
				.setOnCancelListener(new GmailShareCancelListener(this));
	}

	@Override
	protected void postExecute(final Object result) {
		this.onShareDone((Void) result);
	}
}
