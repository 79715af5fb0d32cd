/*
 * Picasso transformation that redraws a bitmap on a white canvas of the same size after scaling
 * it, rotating it about the center of the scaled image and shifting it so that center lands on the
 * ImagePath's translate point. Without an ImagePath the source passes through untouched.
 */
package solrivo.picmotion.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.log.Logger;

public class MatrixTransformation implements Transformation {

	private ImagePath mImagePath;

	public MatrixTransformation (ImagePath imagePath) {
		this.mImagePath = imagePath;
	}

	@Override
	public String key() {
		// The transform is part of the key, so each transform of an image is cached on its own.
		return mImagePath == null ? "matrix" : "matrix" + mImagePath.getScale() + "," + mImagePath.getAngle() + ","
				+ mImagePath.getTranslateX() + "," + mImagePath.getTranslateY();
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap result = null;

		if (mImagePath != null) {

			Logger.logInfo("MatrixTransform... " + mImagePath);

			// The output keeps the source dimensions, so parts moved outside are clipped and
			// uncovered areas stay white.
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas combineImg = new Canvas(result);

			combineImg.drawColor(Color.WHITE);

			// A 400x300 source at scale 0.5 gives a scaled center of (100, 75).
			float scaledImageCenterX = (source.getWidth() * mImagePath.getScale()) / 2;
			float scaledImageCenterY = (source.getHeight() * mImagePath.getScale()) / 2;

			Matrix matrix = new Matrix();
			matrix.postScale(mImagePath.getScale(), mImagePath.getScale());
			matrix.postRotate(mImagePath.getAngle(), scaledImageCenterX,
							scaledImageCenterY);
			// Subtracting the scaled center puts that center at (translateX, translateY); with the
			// numbers above and a translate of (200, 150) the image moves by (100, 75).
			matrix.postTranslate(mImagePath.getTranslateX() - scaledImageCenterX,
							mImagePath.getTranslateY() - scaledImageCenterY);

			combineImg.setMatrix(matrix);
			combineImg.drawBitmap(source, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));

			// The source is recycled because a new bitmap is returned in its place.
			source.recycle();
		} else {
			result = source;
		}
		return result;
	}
}
