/*
 * Unlike the other share tasks, the background step does not call shareVideo. It calls getUri and
 * then passes the screen's uriShare and sharingIntent, three empty strings and the tag "youtube"
 * to doShareVideo. preExecute sets up the usual progress dialog and cancel handling, and
 * postExecute is empty.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;

class PreviewYoutubeShareTask extends ManagedAsyncTask<Void, Void, Void>
{
	final PreviewScreen2 screen;

	PreviewYoutubeShareTask(PreviewScreen2 screen, DownloadHost owner)
	{
		super(owner);
		this.screen = screen;
	}

	protected Void doInBackground(Void[] params)
	{
		// This must be called before doShareVideo, which receives uriShare and sharingIntent from
		// the screen.
		this.screen.getUri();
		this.screen.doShareVideo("com.google.android.youtube", "", "", "", this.screen.uriShare, this.screen.sharingIntent, "youtube");
		return null;
	}

	protected void preExecute()
	{
		// The share chooser closes first so the progress dialog takes its place.
		this.screen.dialogShare.dismiss();
		this.screen.progressShare = ProgressDialog.show(getActivity(), this.screen.getString(R.string.sendVideo) + " " + "Youtube", "Loading...", true);
		// Back press cannot close the dialog, but an outside touch cancels it and goes back
		// through PreviewYoutubeCancelListener.
		this.screen.progressShare.setCancelable(false);
		this.screen.progressShare.setCanceledOnTouchOutside(true);
		this.screen.progressShare.setOnCancelListener(new PreviewYoutubeCancelListener(this));
	}

	protected void postExecute(Void result)
	{
	}

}
