/*
 * Three static helpers with no shared state: a blend between two ARGB colours, a bitmap
 * pass-through that ignores its other arguments, and a centred square crop.
 */
package solrivo.picmotion;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import solrivo.picmotion.data.Image;
import solrivo.picmotion.data.VideoDraft;

/**
 * Colour and bitmap helpers of the preview screen.
 */
class Utilities {

	/** The colour the given fraction of the way from one colour to the other. */
	static int interpolateColors(int from, int to, float fraction) {
		// A fraction of 0 gives from and 1 gives to; the evaluator's Object result is unboxed from
		// Integer.
		return (Integer) new ArgbEvaluator().evaluate(fraction, from, to);
	}

	/** The image as the draft shows it; the preview applies no transform to a still. */
	static Bitmap transformBitmap(Bitmap bitmap, VideoDraft draft, Image image, boolean preview,
			int size, boolean crop, int scale, int[] error) {
		// No argument is read or changed, so error comes back as the caller passed it.
		return bitmap;
	}

	/** A square icon of the given side from the middle of the bitmap. */
	static Bitmap getGridIcon(Bitmap bitmap, int size) {
		// extractThumbnail scales so the shorter side fits size, then keeps the centre; the result
		// is size by size.
		return ThumbnailUtils.extractThumbnail(bitmap, size, size);
	}
}
