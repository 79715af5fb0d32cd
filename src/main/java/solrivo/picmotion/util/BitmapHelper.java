/*
 * Static bitmap helpers for decoding from files or resources, writing PNG files, overlaying two
 * bitmaps, drawing outlined captions, rotating, cropping and scaling while keeping the aspect
 * ratio. No state is held between calls. In some cases a method returns the very instance it was
 * given: a mutable bitmap in addTextToBitmap, or a zero angle in the int rotateBitmap. That
 * rotateBitmap also recycles its input when it succeeds, so callers must check which object they
 * hold before recycling or reusing it.
 */
package solrivo.picmotion.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

import solrivo.picmotion.log.Logger;

public class BitmapHelper {

	/**
	 * Writes the bitmap as a lossless PNG, where the quality value of 100 has no effect, and
	 * returns the absolute path. It returns null when the file exists and overwrite is false, or
	 * when any exception is thrown.
	 */
	public static String saveToFile(Bitmap bitmap, String outFilePath, boolean overwrite) {
		String result = null;
		try {
			File outFile = new File(outFilePath);
			if (!outFile.exists() || overwrite) {
				FileOutputStream out = new FileOutputStream(outFile.getAbsoluteFile());
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				if (outFile.exists()) {
					result = outFile.getAbsolutePath();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The output size comes from outWidth and outHeight of outBitmapOpts, or from bmpLeft when the
	 * options are null. bmpLeft is drawn unscaled at the origin and bmpRight is drawn over it with
	 * its top-left corner at (leftOfR, topOfR); anything past the edges is clipped.
	 */
	public static Bitmap mixBitmaps(Bitmap bmpLeft, Bitmap bmpRight, BitmapFactory.Options outBitmapOpts, int leftOfR, int topOfR) {
		if (outBitmapOpts == null) {
			outBitmapOpts = new BitmapFactory.Options();
			outBitmapOpts.outWidth = bmpLeft.getWidth();
			outBitmapOpts.outHeight = bmpLeft.getHeight();
		}

		Bitmap bmOverlay = null;

		bmOverlay = Bitmap.createBitmap(outBitmapOpts.outWidth,
				outBitmapOpts.outHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmOverlay);

		Matrix matrixLeft = new Matrix();
		canvas.drawBitmap(bmpLeft, matrixLeft, null);
		canvas.drawBitmap(bmpRight, leftOfR, topOfR, null);

		return bmOverlay;
	}

	public static Bitmap addTextToBitmap(Bitmap originalBitmap, String text,
			int x, int y, int color, float textSize, Context context) {

		// Text of 15 or more characters is drawn on two lines, 50 pixels above and below y, and
		// shorter text on one line at y. Every line is centered on x, and text must be non-null.
		if (text.length() >= 15) { // for long text
			String text1 = "";
			String text2 = "";
			String[] arrStr = text.split(" ");
			boolean isWordShort = true;

			for (int use_i = 0; use_i < arrStr.length; use_i++) {
				if (arrStr[use_i].length() > 15) {
					isWordShort = false;
				}
			}
			// Example: "one two three four five" has five words, so mid is 2, text1 is " one two"
			// and text2 is " three four five". Each word gets a leading space.
			if (isWordShort) {
				// split the words evenly between the two lines
				int len = arrStr.length;
				int mid = (int) (len / 2);
				for (int count = 0; count < mid; count++) {
					text1 += " " + arrStr[count];
				}
				for (int count = mid; count < len; count++) {
					text2 += " " + arrStr[count];
				}

			} else {
				// if word is too big then fill it in text on line with
				// maximum 15 character
				text1 = text.substring(0, 15);
				// When any word is longer than 15 characters, the cut falls at character 15
				// regardless of word boundaries, and the whole remainder goes on the second line.
				text2 = text.substring(15, text.length());

			}

			text1.replace("null", "");
			text2.replace("null", "");

			// Each line is drawn twice, first as a black 2-pixel stroke outline and then as a
			// white fill with a gray shadow, so the fill lands over the outline.
			Paint strokePaint1 = new Paint();
			strokePaint1.setTextAlign(Paint.Align.CENTER);
			strokePaint1.setTextSize(textSize);
			strokePaint1.setAntiAlias(true);
			strokePaint1.setARGB(255, 0, 0, 0);
			strokePaint1.setStyle(Paint.Style.STROKE);
			strokePaint1.setStrokeWidth(2);
			strokePaint1.setDither(false);
			strokePaint1.setFilterBitmap(true);

			Paint foreground1 = new Paint();
			foreground1.setTextAlign(Paint.Align.CENTER);
			foreground1.setTextSize(textSize);
			foreground1.setAntiAlias(true);
			foreground1.setARGB(255, 255, 255, 255);
			foreground1.setStyle(Paint.Style.FILL);
			foreground1.setShadowLayer(50, 0, 0, Color.GRAY);
			foreground1.setDither(false);
			foreground1.setFilterBitmap(true);

			Paint strokePaint2 = new Paint();
			strokePaint2.setTextAlign(Paint.Align.CENTER);
			strokePaint2.setTextSize(textSize);
			strokePaint2.setAntiAlias(true);
			strokePaint2.setARGB(255, 0, 0, 0);
			strokePaint2.setStyle(Paint.Style.STROKE);
			strokePaint2.setStrokeWidth(2);
			strokePaint2.setDither(false);
			strokePaint2.setFilterBitmap(true);

			Paint foreground2 = new Paint();
			foreground2.setTextAlign(Paint.Align.CENTER);
			foreground2.setTextSize(textSize);
			foreground2.setAntiAlias(true);
			foreground2.setARGB(255, 255, 255, 255);
			foreground2.setStyle(Paint.Style.FILL);
			foreground2.setShadowLayer(50, 0, 0, Color.GRAY);
			foreground2.setDither(false);
			foreground2.setFilterBitmap(true);

			// A Canvas needs a mutable bitmap, so an immutable input is copied to a mutable
			// ARGB_8888 bitmap and the copy is returned. A mutable input is drawn on in place and
			// returned as the same instance.
			if (!originalBitmap.isMutable()) {

				Bitmap newBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,
						true);
				Canvas canvas = new Canvas(newBitmap);

				canvas.drawText(text1, x, y - 50, strokePaint1);
				canvas.drawText(text1, x, y - 50, foreground1);

				canvas.drawText(text2, x, y + 50, strokePaint2);
				canvas.drawText(text2, x, y + 50, foreground2);

				return newBitmap;

			} else {

				Canvas canvas = new Canvas(originalBitmap);

				canvas.drawText(text1, x, y - 50, strokePaint1);
				canvas.drawText(text1, x, y - 50, foreground1);

				canvas.drawText(text2, x, y + 50, strokePaint2);
				canvas.drawText(text2, x, y + 50, foreground2);

				return originalBitmap;
			}

		} else { // for short text

			Paint strokePaint = new Paint();
			strokePaint.setTextAlign(Paint.Align.CENTER);
			strokePaint.setTextSize(textSize);
			strokePaint.setAntiAlias(true);
			strokePaint.setARGB(255, 0, 0, 0);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(2);
			strokePaint.setDither(false);
			strokePaint.setFilterBitmap(true);

			Paint foreground = new Paint();
			foreground.setTextAlign(Paint.Align.CENTER);
			foreground.setTextSize(textSize);
			foreground.setAntiAlias(true);
			foreground.setARGB(255, 255, 255, 255);
			foreground.setStyle(Paint.Style.FILL);
			foreground.setShadowLayer(50, 0, 0, Color.GRAY);
			foreground.setDither(false);
			foreground.setFilterBitmap(true);

			// Follows the same copy-or-draw-in-place rule as the two-line branch.
			if (!originalBitmap.isMutable()) {

				Bitmap newBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888,
						true);
				Canvas canvas = new Canvas(newBitmap);

				canvas.drawText(text, x, y, strokePaint);
				canvas.drawText(text, x, y, foreground);

				return newBitmap;

			} else {
				Logger.logDebug("BitmapHelper", "Is Mutable");
				Canvas canvas = new Canvas(originalBitmap);

				canvas.drawText(text, x, y, strokePaint);
				canvas.drawText(text, x, y, foreground);

				return originalBitmap;
			}
		}
	}
	/**
	 * Decodes once, with no retry on memory failure, the same as passing attempt 0.
	 */
	public static Bitmap loadFromFile(String filePath, BitmapFactory.Options options) {
		return loadFromFile(filePath, options, 0, 0);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// Passing false disables filtering, so pixels are sampled without smoothing.
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}


	/**
	 * attempt is the number of retries after an OutOfMemoryError, so attempt 2 allows up to three
	 * decodes.
	 */
	public static Bitmap loadFromFile(String filePath,
			BitmapFactory.Options options, int attempt) {
		return loadFromFile(filePath, options, 0, attempt);
	}

	private static Bitmap loadFromFile(String filePath,
			BitmapFactory.Options options, int time, int attempt) {
		Bitmap result = null;
		// time counts the decodes made so far, and once it exceeds attempt, null is returned. Each
		// failure raises inSampleSize by one, so starting from 1 the decodes use 1, 2 and 3.
		// options must be non-null for a retry.
		if (time <= attempt) {
			try {
				result = BitmapFactory.decodeFile(filePath, options);
			} catch (OutOfMemoryError e) {
                Logger.logWarning("BitmapHelper", "OutOfMemory while loading image " + filePath);
				options.inSampleSize++;
				result = loadFromFile(filePath, options, time + 1, attempt);
			}
		}
		return result;
	}


    /**
     * Returns null for null input and the same instance for a zero angle. Otherwise it returns a
     * new filtered bitmap whose bounds fit the rotated image, so a 90-degree turn swaps width and
     * height.
     */
    public static Bitmap rotateBitmap(Bitmap toRotate, int rotate) {
        Bitmap result = null;
        if (toRotate == null) {
            result = null;
        } else if (rotate == 0) {
            result = toRotate;
        } else {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate);
            try {
                result = Bitmap.createBitmap(toRotate, 0, 0, toRotate.getWidth(),
                        toRotate.getHeight(), matrix, true);
                // The input is recycled only after the copy succeeds. On OutOfMemoryError the
                // original bitmap is returned unrotated and still usable.
                toRotate.recycle();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                result = toRotate;
            }
        }
        return result;
    }

	public static Bitmap loadFromRes(Context context, int res,
			BitmapFactory.Options options) {
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeResource(context.getResources(), res,
				options);

		return bitmap;
	}

	/**
	 * Unlike the int overload, the output keeps the source's size and rotates about the pivot (x,
	 * y). Parts rotated outside are clipped, uncovered areas stay transparent, and the source is
	 * not recycled.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle,int x,int y) {
		Bitmap originalBitmap = Bitmap.createBitmap(source.getWidth(),
				source.getHeight(), Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();
		matrix.setRotate(angle,x,y);
		Canvas canvas = new Canvas(originalBitmap);
		canvas.drawBitmap(source, matrix, null);

		return originalBitmap;
	}

	public static Bitmap cropBitmap(Bitmap bitmap, int left, int top,
			int width, int height) {
		Bitmap result;

		int finalLeft = left;
		int finalTop = top;

		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		// The crop size is clamped to the bitmap, and the origin is shifted back so the region
		// ends at the edge. Example: for a 100x80 bitmap with left 70, top 10, width 50 and height
		// 100, mw is 50 and mh is 80. Since 70+50 > 100, finalLeft becomes 50, and since 10+80 >
		// 80, finalTop becomes 0.
		int mw = Math.min(bw, width);
		int mh = Math.min(bh, height);

		if (finalLeft + mw > bw) {
			finalLeft = bw - mw;
		}
		if (finalTop + mh > bh) {
			finalTop = bh - mh;
		}

		result = Bitmap.createBitmap(bitmap, finalLeft, finalTop, mw, mh);
		return result;
	}
	
	public static Bitmap cropBitmap(Bitmap bitmap, int left, int top,
			int width, int height, boolean isScaleAfterCrop) {
		Bitmap result = cropBitmap(bitmap, left, top, width, height);
		// Scaling to the requested size stretches a clamped region, so the 50x80 crop above
		// becomes 50x100.
		if (isScaleAfterCrop) {
			result = scaleBitmap(result, width, height);
		}
		
		return result;
	}

	public static Bitmap scaleBitmapToHeight(Bitmap bitmap, int toHeight) {
		int mw = bitmap.getWidth();
		int mh = bitmap.getHeight();
		// Multiplying before dividing leaves only the integer remainder to be lost: 400x300 scaled
		// to height 150 gives a width of 150*400/300 = 200.
		Bitmap result = scaleBitmap(bitmap, toHeight * mw / mh,toHeight);
		return result;
	}

	public static Bitmap scaleBitmapToWidth(Bitmap bitmap, int toWidth) {
		int mw = bitmap.getWidth();
		int mh = bitmap.getHeight();
		// Works the same way for width: 400x300 scaled to width 200 gives a height of 200*300/400
		// = 150.
		Bitmap result = scaleBitmap(bitmap,toWidth , toWidth * mh / mw);
		return result;
	}
}
