/*
 * Renames the selected video in the picmotion directory to the name in the HistoryScreen's
 * pendingName. preExecute closes the rename dialog, shows a cancelable progress dialog in
 * owner.saveDialog, appends ".mp4" and builds the old and new File paths. renameFile stores the
 * renameTo result in renamed. onRenameDone posts RefreshListRunnable to reload the list and report
 * that result.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.File;

import solrivo.picmotion.cache.StoragePaths;

class RenameFileTask extends ManagedAsyncTask {

	final RenameClickListener parent;

	RenameFileTask(final RenameClickListener parent, final DownloadHost owner) {
		super(owner);
		this.parent = parent;
	}

	File oldFile;
	File newFile;
	boolean renamed;

	protected Void renameFile(final Void... params) {
		// The list refresh follows whatever renameTo returns; the toast tells which it was.
		renamed = oldFile.renameTo(newFile);
		return null;
	}

	protected void onRenameDone(final Void result) {

		new Handler().post(new RefreshListRunnable(this));
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		return this.renameFile((Void[]) params);
	}

	@Override
	protected void preExecute() {
		parent.dialog.dismiss();

		// Show progress while the file is renamed
		parent.owner.saveDialog = ProgressDialog.show(this.getActivity(),
				parent.owner.getString(R.string.HISTORY_SCREEN_PROGRESS_BAR_TITLE),
				parent.owner.getString(R.string.HISTORY_SCREEN_PROGRESS_BAR_MESSAGE),
				true);
		parent.owner.saveDialog.setCanceledOnTouchOutside(false);
		parent.owner.saveDialog.setCancelable(true);
		parent.owner.saveDialog
				.setOnCancelListener(new RenameCancelListener(this));

		// pendingName is changed in place, so "trip" becomes "trip.mp4" before newFile is built
		// from it.
		parent.owner.pendingName += ".mp4";

		oldFile = new File(StoragePaths.picmotionDir + "/"
				+ parent.owner.videoFileNames[parent.owner.selectedIndex]);
		newFile = new File(StoragePaths.picmotionDir + "/"
				+ parent.owner.pendingName);

	}

	@Override
	protected void postExecute(final Object result) {
		this.onRenameDone((Void) result);
	}
}
