/*
 * preExecute replaces the chooser with a progress dialog stored in the screen's progressShare and
 * hooks PreviewTumblrCancelListener to it. doInBackground passes the package id and the tag
 * "driver" to shareVideo. On failure the stack trace is printed, a warning with the exception text
 * is logged, and a toast is posted through runOnUiThread, since a toast is built on the UI thread.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.widget.Toast;

import solrivo.picmotion.log.Logger;

/**
 * This is a share task whose failures are logged and swallowed. In every case doInBackground
 * returns null.
 */
class PreviewTumblrShareTask extends ManagedAsyncTask<Void, Void, Void>
{
	final PreviewScreen2 screen;

	PreviewTumblrShareTask(PreviewScreen2 screen, DownloadHost owner)
	{
		super(owner);
		this.screen = screen;
	}

	protected Void doInBackground(Void[] params)
	{
		try
		{
			this.screen.shareVideo("com.tumblr", "driver");
		} catch (Exception e)
			{
				e.printStackTrace();
				Logger.logWarning("Error", e.toString());
				// getActivity is read again inside run, on the UI thread, when the toast is built.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), " You should update Drive app to share video! ", Toast.LENGTH_LONG).show();
					}
				});
			}
		return null;
	}

	protected void preExecute()
	{
		this.screen.dialogShare.dismiss();
		this.screen.progressShare = ProgressDialog.show(getActivity(), this.screen.getString(R.string.sendVideo) + " " + "Tumblr", "Loading...", true);
		// Back press cannot close the dialog, but an outside touch still cancels it.
		this.screen.progressShare.setCancelable(false);
		this.screen.progressShare.setCanceledOnTouchOutside(true);
		this.screen.progressShare.setOnCancelListener(new PreviewTumblrCancelListener(this));
	}

	protected void postExecute(Void result)
	{
	}

}
