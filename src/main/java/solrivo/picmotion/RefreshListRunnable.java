/*
 * Runs after a rename. It rebuilds the HistoryScreen's file list from the picmotion directory and
 * puts a fresh HistoryAdapter on the grid, so the new name appears. It then closes the progress
 * dialog and toasts success or failure from the task's renamed flag.
 */
package solrivo.picmotion;

import android.widget.Toast;

import java.io.File;

import solrivo.picmotion.cache.StoragePaths;

class RefreshListRunnable implements Runnable {

	final RenameFileTask task;

	RefreshListRunnable(final RenameFileTask task) {
		this.task = task;
	}

	@Override
	public void run() {

		File picmotionDir = new File(StoragePaths.picmotionDir);

		task.parent.owner.videoFileNames = task.parent.owner
				.listVideoFiles(StoragePaths.picmotionDir);

		task.parent.owner.videoAdapter = new HistoryAdapter(
				task.parent.owner,
				task.getActivity(), task.parent.owner.videoFileNames);
		task.parent.owner.videoGrid.setAdapter(task.parent.owner.videoAdapter);

		// The progress dialog may already be closed, for example by a cancel, so it is dismissed
		// only while it is showing.
		if (task.parent.owner.saveDialog != null
				&& task.parent.owner.saveDialog.isShowing()) {
			task.parent.owner.saveDialog.dismiss();
		}
		
		Toast.makeText(this.task.getActivity(), task.renamed ? "Rename success !" : "Rename failed !",
				Toast.LENGTH_LONG).show();
	}
}
