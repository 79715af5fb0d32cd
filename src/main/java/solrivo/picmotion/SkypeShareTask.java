package solrivo.picmotion;

import android.app.ProgressDialog;

/**
 * Sends the current video to Skype on a background thread behind a progress dialog.
 */
class SkypeShareTask extends ManagedAsyncTask {

	final HistoryScreen parent;

	SkypeShareTask(final HistoryScreen parent, final DownloadHost owner) {
		super(owner);
		this.parent = parent;
	}

	protected Void shareToSkype(final Void... params) {
		// The video is inserted into the media store first. The share then passes empty text
		// fields with the parent's shareUri and shareIntent.
		parent.insertVideoIntoMediaStore();
		parent.shareVideoWithPackage("com.skype.raider",
				"", "", "",
				parent.shareUri, parent.shareIntent);		

		return null;
	}

	protected void onShareDone(final Void result) {

	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return this.shareToSkype((Void[]) params);
	}

	@Override
	protected void preExecute() {
		parent.shareDialog.dismiss();
		parent.progressDialog = ProgressDialog.show(this.getActivity(), parent.getString(R.string.sendVideo) +" Skype",
				"Loading...", true);
		// The next call makes the dialog cancelable again, so back and an outside touch both
		// cancel it.
		parent.progressDialog.setCancelable(false);
		parent.progressDialog.setCanceledOnTouchOutside(true);
		parent.progressDialog
				.setOnCancelListener(new SkypeShareCancelListener(this));
	}

	@Override
	protected void postExecute(final Object result) {
		this.onShareDone((Void) result);
	}
}
