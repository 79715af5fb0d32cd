/*
 * Fills the history grid. preExecute shows a cancelable progress dialog. The background step
 * creates the picmotion folder if needed and lists its video files into owner.videoFileNames. The
 * done step closes the dialog and then either binds a new HistoryAdapter or shows the no-videos
 * text. Results pass through HistoryScreen fields, and the task's own return value is always null.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import solrivo.picmotion.cache.StoragePaths;

class LoadHistoryTask extends ManagedAsyncTask {
	final HistoryScreen owner;

	LoadHistoryTask(HistoryScreen owner, DownloadHost host) {
		super(host);
		this.owner = owner;
	}

	@Override
	protected void preExecute() {
		owner.convertDialog = ProgressDialog.show(getActivity(),
				owner.getString(R.string.HISTORY_SCREEN_PROGRESS_BAR_TITLE),
				owner.getString(R.string.HISTORY_SCREEN_PROGRESS_BAR_MESSAGE),
				true);
		owner.convertDialog.setCancelable(true);
		owner.convertDialog.setCanceledOnTouchOutside(false);
		owner.convertDialog.setOnCancelListener(new LoadHistoryCancelListener(
				this));
	}

	protected void onVideoListLoaded(Void result) {
		if (owner.convertDialog != null && owner.convertDialog.isShowing()) {
			owner.convertDialog.dismiss();
		}
		// The else branch is taken when the list is null, meaning the path is not a directory, or
		// when no activity is attached.
		if ((owner.videoFileNames != null) && getActivity() != null) {
			owner.videoGrid = (GridView) owner.findViewById(R.id.hisGridview);
			owner.videoAdapter = new HistoryAdapter(owner, getActivity(),
					owner.videoFileNames);
			owner.videoGrid.setAdapter(owner.videoAdapter);
			owner.noVideoText.setVisibility(View.INVISIBLE);
			// An empty folder still gets an empty adapter, with the no-videos text shown over it.
			if ((owner.videoFileNames.length == 0)
					&& owner.noVideoText != null) {
				owner.noVideoText.setVisibility(View.VISIBLE);
			}
		} else {
			owner.noVideoText = (TextView) owner.findViewById(R.id.txtNoVideo);
			if (owner.noVideoText != null) {
				owner.noVideoText.setVisibility(View.VISIBLE);
			}
		}
	}

	protected Void loadVideoList(Void... params) {
		File dir = new File(StoragePaths.picmotionDir);
		if (!dir.exists()) {
			// If mkdirs fails, the isDirectory check below is false and the list is set to null.
			dir.mkdirs();
		}
		if (dir.isDirectory()) {
			owner.videoFileNames = owner
					.listVideoFiles(StoragePaths.picmotionDir);

		} else {
			owner.videoFileNames = null;
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadVideoList((Void[]) params);
	}

	@Override
	protected void postExecute(Object result) {
		onVideoListLoaded((Void) result);
	}

}
