/*
 * Start button handler. If a reload is pending and the user has not touched the image, it goes
 * straight to the record-timing screen. With no photos it shows an alert; otherwise it starts a
 * new crop task on the shared thread pool.
 */
package solrivo.picmotion;

import android.app.AlertDialog;
import android.view.View;

import solrivo.picmotion.base.ScreenFragment;

class StartClickListener implements View.OnClickListener {
	final SelectedImageScreen owner;

	StartClickListener(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// userScrolled is set by TouchForwarder on any touch, so a single touch forces a fresh
		// crop.
		if (owner.needsReload && !owner.userScrolled) {
			owner.loadScreen(ScreenFragment.createInstance(RecordTimingScreen.class, null));
		} else if (owner.imagePaths == null || owner.imagePaths.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.err_no_photos_selected);
			builder.setPositiveButton(R.string.ok, null);

			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// Any earlier crop task is cancelled with interruption before its replacement starts.
			if (owner.cropTask != null)
				owner.cropTask.cancel(true);

			owner.cropTask = new CropTask(owner);
			owner.cropTask.executeOnExecutor(AsyncTaskBase.THREAD_POOL_EXECUTOR, new Void[0]);

		}
	}
}
