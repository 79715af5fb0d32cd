/*
 * Renders one selected image into a square output file that matches what the preview showed.
 * startCrop builds the task; in the background it decodes the source at the preview's sample size
 * and applies the image's scale, rotation and translation, rescaled from the preview width to
 * maxSize. It draws the result onto a white square and saves it through the screen. A success
 * bumps screen.finishedCount and the progress value, while every early exit or error goes through
 * onCropFinished instead. Both counters live on the screen and change only under its monitor,
 * because crops run in parallel on the shared executor.
 */
package solrivo.picmotion;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.cache.BitmapHelper;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.data.ImagePath;

class CropImageTask extends AsyncTaskBase<Object, Void, Void> {
	final SelectedImageScreen screen;
	final int id;
	final ImagePath path;
	final ProgressBarDialog callback;

	CropImageTask(SelectedImageScreen screen, int id, ImagePath path, ProgressBarDialog callback) {
		this.screen = screen;
		this.id = id;
		this.path = path;
		this.callback = callback;
	}

	/**
	 * params[0] is the destination file name and params[1] the ImagePath, in the order startCrop
	 * passes them.
	 */
	protected Void cropImage(Object... params) {
		Bitmap canvasBitmap;
		String croppedImagePath = params[0].toString();
		try {
			MainActivity context = screen.getMainActivity();
			if (context == null) {
				// With a null destination, onCropFinished records the id without writing any file.
				screen.onCropFinished(id, path, null);
				return null;
			}
			Resources res = context.getResources();
			ImagePath paths = (ImagePath) params[1];

			// RGB_565 has no alpha, and the white fill shows wherever the transformed image does
			// not reach.
			canvasBitmap = Bitmap.createBitmap(screen.maxSize, screen.maxSize, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(canvasBitmap);
			c.drawColor(Color.WHITE);

			Matrix m = new Matrix();
			m.reset();

			float w = paths.getOffsetX(context);
			float h = paths.getOffsetY(context);

			int borderOffset = res.getDimensionPixelSize(R.dimen.mask_border_width);

			// sw is the visible preview width inside the mask border, and maxSize / sw turns
			// preview pixels into output pixels; for example, maxSize 720, screenWidth 1080 and a
			// 30 px border give sw 1020 and a factor of about 0.706.
			float sw = screen.screenWidth - 2 * borderOffset;
			// This is the same scale, rotate-about-offset and translate sequence as moveImage,
			// with each term multiplied by that factor and shifted by the border so the border's
			// inner corner becomes the output origin.
			m.postScale(paths.getScale() * screen.maxSize / sw, paths.getScale() * screen.maxSize / sw);
			m.postRotate(paths.getAngle(), screen.maxSize * w / sw, screen.maxSize * h / sw);
			m.postTranslate((paths.getTranslateX() - w - borderOffset) * screen.maxSize / sw, (paths.getTranslateY() - h - borderOffset) * screen.maxSize / sw);

			c.setMatrix(m);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decoding at the preview's sample size keeps the bitmap at the pixel size the preview
			// matrix was built for.
			options.inSampleSize = paths.getSampleSize(context);

			Bitmap bitmap = BitmapFactory.decodeFile(paths.getPath(), options);
			if (bitmap == null) {
				screen.onCropFinished(id, path, croppedImagePath);
				return null;
			}

			int rotate = paths.getExifRotation();
			bitmap = BitmapHelper.rotateBitmap(bitmap, rotate);
			if (bitmap == null) {
				screen.onCropFinished(id, path, croppedImagePath);
				return null;
			}

			Logger.logInfo("cropImage... " + options.inSampleSize + " --- " + bitmap.getWidth() + "," + bitmap.getHeight());

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setAntiAlias(true);
			paint.setDither(false);
			paint.setFilterBitmap(true);
			c.drawBitmap(bitmap, 0, 0, paint);

			bitmap.recycle();
			screen.saveBitmap(canvasBitmap, croppedImagePath);
			canvasBitmap.recycle();

			// This uses the same monitor as onCropFinished; notifyAll fires once successes plus
			// reported ids cover every image.
			synchronized (screen) {
				screen.finishedCount++;
				if (screen.finishedCount + screen.getFinishedCount() == screen.imagePaths.size()) {
					screen.notifyAll();
				}
				// Only successful crops advance the progress value.
				callback.setProgress(screen.finishedCount);
			}
		} catch (OutOfMemoryError e1) {
			// Running out of memory still reports the id, and onCropFinished then writes a black
			// placeholder if the screen is visible.
			screen.onCropFinished(id, path, croppedImagePath);

			Logger.logWarning("Crop", "OutOfMem!");
			e1.printStackTrace();
		} catch (Exception e2) {
			screen.onCropFinished(id, path, croppedImagePath);

			Logger.logWarning("Crop", "Error croping!");
			e2.printStackTrace();
		}
		return null;
	}

	@Override
	protected Void doInBackground(Object... params) {

		return cropImage(params);
	}
};
