/*
 * Picasso transformation that scales a bitmap down to a fixed width and height when the source
 * exceeds both, logging sizes before and after; smaller or equal sources are returned as is.
 */
package solrivo.picmotion.view;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import solrivo.picmotion.log.Logger;

public class ScaleTransformation implements Transformation {

	private int mWitdth = 0;
	private int mHeight = 0;

	public ScaleTransformation (int witdth, int height) {
		this.mWitdth = witdth;
		this.mHeight = height;
	}

	@Override
	public String key() {return null ;}

	@Override
	public Bitmap transform(Bitmap source) {

		Bitmap result;

		int witdth = source.getWidth();
		int height = source.getHeight();

		int width = mWitdth;
		int height2 = mHeight;
		Logger.logInfo("ScaleTransformation...  " + witdth + "," + height + "----" + mWitdth + "," + mHeight
						+  " -- ");


		// Both dimensions must be larger: an 800x600 source with a 1000x400 target stays unchanged
		// because the width check fails.
		if (width < witdth && height2 < height) {
			result = Bitmap.createScaledBitmap(source, width, height2, true);
			Logger.logInfo("ScaleTransformation ... BEFORE : " + source.getWidth() + "," + source.getHeight() + " -- "
							+ "AFTER : " + result.getWidth() + "," + result.getHeight());
			// Recycled only when a scaled copy replaced it, since Picasso expects the source freed
			// whenever a different bitmap is returned.
			source.recycle();
		} else {
			result = source;
		}
		return result;
	}


}
