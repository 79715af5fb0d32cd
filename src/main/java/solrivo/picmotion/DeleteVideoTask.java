/*
 * Deletes the video the HistoryScreen has selected, in three steps run by ManagedAsyncTask.
 * preExecute dismisses the confirm dialog, shows a progress dialog and resolves the target file
 * from videoFileNames[selectedIndex]. doInBackground deletes that file. postExecute rescans the
 * folder, rebuilds the grid adapter and closes the progress dialog. The task reads and writes
 * HistoryScreen fields directly, so selectedIndex must still point at the intended entry when
 * preExecute runs.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import solrivo.picmotion.cache.StoragePaths;

class DeleteVideoTask extends ManagedAsyncTask {
	final DeleteConfirmListener confirmListener;
	final DialogInterface dialog;
	/**
	 * Set in preExecute and read in deleteFile, so the path is fixed before the background step
	 * starts.
	 */
	File targetFile;

	DeleteVideoTask(final DeleteConfirmListener confirmListener,
			DownloadHost host, DialogInterface dialog) {
		super(host);
		this.confirmListener = confirmListener;
		this.dialog = dialog;
	}

	protected void onDeleteDone(Void result) {
		if (new File(StoragePaths.picmotionDir).isDirectory()) {
			int size = confirmListener.owner.videoFileNames.length;
			confirmListener.owner.videoFileNames = new String[size - 1];
			// The list is rebuilt by listing the folder again rather than by removing one entry,
			// so it reflects whatever the deletion actually did.
			confirmListener.owner.videoFileNames = confirmListener.owner
					.listVideoFiles(StoragePaths.picmotionDir);
			confirmListener.owner.videoAdapter = new HistoryAdapter(
					confirmListener.owner, getActivity(),
					confirmListener.owner.videoFileNames);
			confirmListener.owner.videoGrid
					.setAdapter(confirmListener.owner.videoAdapter);
			confirmListener.owner.videoAdapter.notifyDataSetChanged();
			// With no files left, the empty grid is hidden and the no-videos text is shown in its
			// place.
			if (confirmListener.owner.videoFileNames.length == 0) {
				confirmListener.owner.videoGrid.setVisibility(View.GONE);
				confirmListener.owner.noVideoText.setVisibility(View.VISIBLE);
			}
			Toast.makeText(getActivity(), "Delete success !",
					Toast.LENGTH_LONG).show();
		}
		if (confirmListener.owner.exportDialog != null && confirmListener.owner.exportDialog.isShowing()){
			confirmListener.owner.exportDialog.dismiss();		
		}
	}

	protected Void deleteFile(Void... params) {
		targetFile.delete();
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return deleteFile((Void[]) params);
	}

	@Override
	protected void postExecute(Object result) {
		onDeleteDone((Void) result);
	}

	@Override
	protected void preExecute() {
		dialog.dismiss();
		confirmListener.owner.exportDialog = ProgressDialog.show(getActivity(),
				confirmListener.owner
						.getString(R.string.HISTORY_SCREEN_PROGRESS_BAR_TITLE),
				confirmListener.owner
						.getString(R.string.HISTORY_SCREEN_PROGRESS_BAR_MESSAGE),
				true);
		confirmListener.owner.exportDialog.setCancelable(false);
		confirmListener.owner.exportDialog.setCanceledOnTouchOutside(false);
		confirmListener.owner.exportDialog
				.setOnCancelListener(new DeleteCancelListener(this));
		targetFile = new File(StoragePaths.picmotionDir + "/"
				+ confirmListener.owner.videoFileNames[confirmListener.owner.selectedIndex]);
	}
}
