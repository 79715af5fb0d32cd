/*
 * Background job that crops every selected image to a numbered PNG, waits until all crops report
 * completion, then rebuilds the video draft from the saved files. preExecute runs first on the UI
 * side: it sets owner.destroyed, shows a cancelable progress dialog, cancels the pending bitmap
 * load and frees the displayed bitmap. doInBackground then runs cropImages, and postExecute either
 * opens the record-timing screen or shows a failure alert. Completion is tracked through counters
 * on the owner and signalled on the owner's monitor. owner.destroyed is set back to false when the
 * task finishes or is cancelled.
 */
package solrivo.picmotion;

import android.app.AlertDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.data.VideoDraft;
import solrivo.picmotion.log.Logger;

public class CropTask extends ManagedAsyncTask {
	final SelectedImageScreen owner;
	/**
	 * Created in preExecute and handed to every startCrop call; it stays null until preExecute has
	 * run.
	 */
	ProgressBarDialog progressDialog;

	public CropTask(SelectedImageScreen owner) {
		super(owner);
		this.owner = owner;
	}

	/**
	 * Saves images for crop and add images to movie.
	 */
	private boolean cropImages() {
		Logger.logInfo(
				"SelectedImageScreen.CropTask",
				"doCrop: Pool size="
						+ SelectedImageScreen.THREAD_POOL_SIZE);
		// Completion tracking is reset before any crop starts, and savedPaths is emptied below,
		// because the wait loop compares these counts with the image count and savedPaths becomes
		// the draft's image list.
		owner.finishedCount = 0;
		owner.finishedIndexes = null;

		try {
			// Produces exactly four digits with no grouping, so index 0 gives picflip0001.png and
			// index 11 gives picflip0012.png; an index of 9999 would give 10000, truncated to
			// 0000.
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMinimumIntegerDigits(4);
			formatter.setMaximumIntegerDigits(4);
			formatter.setGroupingUsed(false);
			formatter.setParseIntegerOnly(true);

			// Clear data
			owner.savedPaths.clear();

			// Start crops in reverse order
			for (int i = owner.imagePaths.size() - 1; i >= 0; i--) {
				ImagePath path = owner.imagePaths.get(i);

				// Images not yet scaled are first fitted to the screen width so the crop works on
				// the scaled geometry.
				if (!path.isScaled()) {
					path.fitToSize(owner.getMainActivity(),
							owner.screenWidth);
				}

				owner.startCrop(path, "picflip" + formatter.format(i + 1)
						+ ".png", progressDialog, i);
			}

			// Wait for all to complete
			synchronized (owner) {
				// Blocks on the owner's monitor until finishedCount plus getFinishedCount()
				// reaches the image count. It wakes only when something calls notify on the owner,
				// and it stops early once the owner reports destroyed.
				while (owner.finishedCount + owner.getFinishedCount() < owner.imagePaths
						.size()) {
					if (owner.isDestroyed()) {
						break;
					}
					owner.wait();
				}
			}

			// Stop if the screen was destroyed while waiting
			if (owner.isDestroyed()) {
				// A false result makes onCropFinished clear the gallery and show the failure
				// alert, unless the activity has already stopped.
				return false;
			}

			// Begin add images to movie (clear movie images)
			VideoDraft project = owner.getVideoDraft();
			// Images, export path and music are cleared so the draft is rebuilt only from this
			// run's crops.
			project.setImages(new ArrayList<Image>());
			project.setExportPath(null);
			project.setMusic((BgMusic) null);

			VideoBuilder builder = new VideoBuilder(getActivity(), project);

			// Add saved images in
			int saveCount = owner.savedPaths.size();
			if (saveCount > 0) {
				// Sorted as strings; when the paths differ only in file name, zero padding keeps
				// picflip0002 before picflip0010.
				Collections.sort(owner.savedPaths);

				for (String s : owner.savedPaths) {
					// Each image gets an equal share of the maximum length by integer division,
					// for example 10000 over 3 images gives 3333 each, and the remainder is
					// dropped.
					builder.addImage(s,
							owner.getPreferences()
									.getMaxLength() / saveCount, "gallery");
				}
			}

			if (owner.finishedIndexes != null) {
			}

			// set image source
			int imagePathCount = owner.imagePaths.size();
			// Source tags pair imagePaths and draft images by position, and a path containing the
			// marker string is tagged differently. An index with no draft image throws
			// IndexOutOfBoundsException, which is ignored.
			for (int i = 0; i < imagePathCount; i++) {
				try {
					ImagePath img = owner.imagePaths.get(i);
					Image image = project.getImages().get(i);
					String imgPath = img.getPath();

					if (imgPath.contains("Picmotion_Instagram_")) {
						image.setSource("instagram");
					} else {
						image.setSource("gallery");
					}

				} catch (IndexOutOfBoundsException e) {
					// invalid index
				}
			}

		} catch (Exception e) {
			// Any failure, including an InterruptedException from the wait, makes the whole crop
			// report false.
			e.printStackTrace();
			return false;
		}
		// An empty selection counts as failure even when nothing threw.
		return owner.imagePaths.size() != 0;
	}

	protected Boolean runCropInBackground(Void... p) {
		owner.finishedCount = 0;
		owner.finishedIndexes = null;
		return cropImages();
	}

	protected void onCropFinished(Boolean result) {
		// After the activity stops, the dialog is neither dismissed nor the screen changed.
		if (owner.isActivityStopped())
			return;

		progressDialog.dismiss();
		owner.destroyed = false;

		// A null result is treated like false.
		if (result != null && result) {
			owner.loadScreen(ScreenFragment.createInstance(RecordTimingScreen.class, null));
		} else {
			if (owner.galleryAdapter != null) {
				owner.galleryAdapter.clearItems();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.app_name);
			builder.setMessage(owner
					.getString(R.string.msg_cropping_images_all_failed));
			builder.setNegativeButton(R.string.ok, null);
			builder.create().show();
		}
	}

	protected void onCropCancelled(Boolean result) {
		super.onCancelled(result);
		owner.destroyed = false;

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast works because StartClickListener executes with new Void[0].
		return this.runCropInBackground((Void[]) params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Both cancel paths reset destroyed, matching onCropFinished, so the flag set in
		// preExecute never outlives the task.
		owner.destroyed = false;
	}

	@Override
	protected void onCancelled(Object result) {
		onCropCancelled((Boolean) result);
	}

	@Override
	protected void postExecute(Object result) {
		onCropFinished((Boolean) result);
	}

	@Override
	protected void preExecute() {
		owner.destroyed = true;

		progressDialog = new ProgressBarDialog(getActivity());
		progressDialog
				.setMessage(owner.getString(R.string.msg_cropping_images));
		// One progress step is available per selected image.
		progressDialog.setMax(owner.imagePaths.size());
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog routes through CropCancelListener to cancel(true).
		progressDialog.setOnCancelListener(new CropCancelListener(this));
		progressDialog.show();

		// Stop the pending bitmap task
		if (owner.loadTask != null)
			owner.loadTask.cancel(true);

		// Release the current image
		if (owner.currentBitmap != null) {
			// The view drops the bitmap before it is recycled, so the view no longer references
			// the recycled bitmap.
			owner.imageView.setImageBitmap(null);
			owner.currentBitmap.recycle();
			owner.currentBitmap = null;
		}
	}
}
