/*
 * Shares the finished video with one target package off the UI thread. preExecute swaps the share
 * chooser for a progress dialog, which it stores in the screen's progressShare field.
 * doInBackground then calls shareVideo with the package id and the tag "google". postExecute is
 * empty, so this task never dismisses the dialog it opened.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

class PreviewGooglePlusShareTask extends ManagedAsyncTask<Void, Void, Void>
{
	final PreviewScreen2 screen;

	PreviewGooglePlusShareTask(PreviewScreen2 screen, DownloadHost owner)
	{
		super(owner);
		this.screen = screen;
	}

	protected Void doInBackground(Void[] params)
	{
		// There is no catch here, so an exception from shareVideo leaves this method.
		this.screen.shareVideo("com.google.android.apps.plus", "google");
		return null;
	}

	protected void preExecute()
	{
		this.screen.dialogShare.dismiss();
		// The title is the sendVideo string, a space and the target name; the final true makes the
		// dialog indeterminate, with no progress value.
		this.screen.progressShare = ProgressDialog.show(getActivity(), this.screen.getString(R.string.sendVideo) + " " + "Google+", "Loading...", true);
		// Back press cannot close the dialog, but an outside touch still cancels it.
		this.screen.progressShare.setCancelable(false);
		this.screen.progressShare.setCanceledOnTouchOutside(true);
		this.screen.progressShare.setOnCancelListener(new PreviewGooglePlusCancelListener(this));
	}

	protected void postExecute(Void result)
	{
	}

}
