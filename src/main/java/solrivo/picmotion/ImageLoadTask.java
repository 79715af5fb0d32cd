/*
 * Loads the full preview bitmap for one ImagePath. preExecute clears and recycles the previous
 * bitmap on the UI thread. doInBackground decodes at the image's sample size and applies EXIF
 * rotation. postExecute fades the result in and reapplies the image's matrix. Each stage checks
 * for cancellation, which showImageAt sets when it starts a newer load, so a stale bitmap is
 * recycled rather than shown.
 */
package solrivo.picmotion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import solrivo.picmotion.cache.BitmapHelper;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.data.ImagePath;

class ImageLoadTask extends ManagedAsyncTask<ImagePath, Void, Bitmap> {
	final SelectedImageScreen screen;

	ImageLoadTask(SelectedImageScreen screen, DownloadHost host) {
		super(host);
		this.screen = screen;
	}

	@Override
	protected void preExecute() {
		if (screen.currentBitmap != null) {
			// The view is emptied before recycle so that it never draws a recycled bitmap.
			screen.imageView.setImageMatrix(null);
			screen.imageView.setImageBitmap(null);
			screen.imageView.setImageDrawable(null);
			screen.currentBitmap.recycle();
			screen.currentBitmap = null;
		}
	}

	protected Bitmap decodeImage(ImagePath... params) {
		if (isCancelled() || screen.destroyed) {
			return null;
		}

		ImagePath path = params[0];
		Bitmap b = null;
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = path.getSampleSize(screen.getMainActivity());
			options.inPreferQualityOverSpeed = false;
			Logger.logDebug("load bitmap with samplesize : "
					+ options.inSampleSize);
			b = BitmapHelper.decodeFileRetry(path.getPath(), options, 3);

			if (b != null) {
				int ori = path.getExifRotation();
				Logger.logInfo("SelectedImageScreen", "doInBackground: ORI=" + ori);
				b = BitmapHelper.rotateBitmap(b, ori);
			}

			// A load cancelled during decoding frees its bitmap here and leaves currentBitmap
			// unchanged.
			if (b != null && isCancelled()) {
				b.recycle();
				return null;
			}
			screen.currentBitmap = b;
		}
		return b;
	}

	protected void showBitmap(Bitmap result) {
		if (!isCancelled() && !screen.destroyed && result != null && screen.isVisibleToUser()) {
			BitmapDrawable newDrawable = new BitmapDrawable(
					screen.getResources(), result);

			// This crossfades over 200 ms from a flat color layer to the new image.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(android.R.color.transparent),
					newDrawable });
			screen.imageView.setImageDrawable(td);
			td.startTransition(200);

			if (!isCancelled()) {
				// Replacing the drawable drops the old matrix, so the transform for
				// selectedPosition has to be applied again.
				screen.refreshCurrentPosition(screen.selectedPosition);
			}
		}
		else {
			// A bitmap that will not be shown is recycled here, since nothing else keeps it.
			if (result != null) {
				result.recycle();
			}
		}
	}

	@Override
	protected Bitmap doInBackground(ImagePath... params) {
		return decodeImage(params);
	}

	@Override
	protected void postExecute(Bitmap result) {
		showBitmap(result);
	}
}
