/*
 * preExecute and doInBackground work through the same screen fields. preExecute closes dialogShare
 * and stores a new progress dialog in progressShare, and the failure path reads that same field.
 * The failure path runs on the worker thread, so the install prompt is handed to the UI thread
 * through runOnUiThread.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

/**
 * This shares the video with one target package. If it fails, it offers an install prompt instead
 * of letting the exception escape.
 */
class PreviewInstagramShareTask extends ManagedAsyncTask<Void, Void, Void>
{
	final PreviewScreen2 screen;

	PreviewInstagramShareTask(PreviewScreen2 screen, DownloadHost owner)
	{
		super(owner);
		this.screen = screen;
	}

	protected Void doInBackground(Void[] params)
	{
		try
		{
			this.screen.shareVideo("com.instagram.android", "instagram");
		} catch (Exception e)
			{
				// Sharing can fail before progressShare is set or while it is closed, so dismiss
				// it only if it is showing.
				if ((this.screen.progressShare != null) && (this.screen.progressShare.isShowing()))
				{
					this.screen.progressShare.dismiss();
				}
				// Any Exception from shareVideo ends here, so doInBackground still returns null
				// whether sharing worked or not.
				this.screen.runOnUiThread(new PreviewInstagramInstallPrompt(this));
			}
		return null;
	}

	protected void preExecute()
	{
		this.screen.dialogShare.dismiss();
		this.screen.progressShare = ProgressDialog.show(getActivity(), this.screen.getString(R.string.sendVideo) + " " + "Instagram", "Loading...", true);
		this.screen.progressShare.setCancelable(false);
		// Back press cannot close the dialog, but an outside touch still cancels it and triggers
		// goBackScreen.
		this.screen.progressShare.setCanceledOnTouchOutside(true);
		// The listener gets this task, not the screen, and reads screen from it when the dialog is
		// cancelled.
		this.screen.progressShare.setOnCancelListener(new PreviewInstagramCancelListener(this));
	}

	protected void postExecute(Void result)
	{
	}

}
