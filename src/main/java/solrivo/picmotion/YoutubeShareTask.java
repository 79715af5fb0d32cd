/*
 * Task that shares the screen's video to the YouTube app. preExecute swaps the screen's share
 * dialog for a progress dialog. The work step puts the video into the media store, then calls
 * screen.shareVideoWithPackage with the screen's shareUri and shareIntent. The result hook does
 * nothing.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

class YoutubeShareTask extends ManagedAsyncTask{
	final HistoryScreen screen;
	YoutubeShareTask(HistoryScreen screen, DownloadHost owner) {
		super(owner);
		this.screen = screen;
	}
	

	protected Void shareVideo(Void... args) {
		screen.insertVideoIntoMediaStore();
		screen.shareVideoWithPackage("com.google.android.youtube", "", "", "", screen.shareUri, screen.shareIntent);

		return null;
		
	}
	
	protected void onShareResult(Void res) {
	    
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return shareVideo((Void[]) params);
	}

	@Override
	protected void postExecute(Object result) {
		onShareResult((Void) result);
	}

	@Override
	protected void preExecute() {
		screen.shareDialog.dismiss();
		screen.progressDialog = ProgressDialog.show(getActivity(),
				screen.getString(R.string.sendVideo)+" Youtube", "Loading...",
				true);
		screen.progressDialog.setCancelable(false);
		screen.progressDialog.setCanceledOnTouchOutside(true);
		screen.progressDialog.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialogInterface) {
				// Touching outside the progress dialog cancels it, which cancels this task with
				// cancel(false).
				cancel(false);
			}
		});

	} 
}
