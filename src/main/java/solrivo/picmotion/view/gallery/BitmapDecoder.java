/*
 * Turns an image file descriptor into a downscaled ARGB_8888 bitmap, and rotates bitmaps in
 * memory. decodeBitmap opens the descriptor from a uri when none is given. It reads only the image
 * bounds, derives a sample size from them through computeRawSampleSize and computeSampleSize, then
 * decodes the pixels. Both decode passes go through the BitmapManager singleton, which can refuse
 * or cancel decoding per thread. The descriptor is closed in a finally block, whether the caller
 * supplied it or it was opened here.
 */
package solrivo.picmotion.view.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

import solrivo.picmotion.log.Logger;

/**
 * Decoding class.
 *
 */
public class BitmapDecoder {

    // Rounds the raw sample size up to a power of two, or to a multiple
    // of 8 when it is above 8.
    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        // Raw factor from the bounds and both limits, where -1 switches a limit off; a raw 5
        // becomes 8 below, and a raw 9 becomes 16.
        int initialSize = computeRawSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Integer division rounds up to a multiple of 8: (9 + 7) / 8 * 8 = 16, while 16 stays
            // 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Decode the bitmap.
     * 
     * @param adaptScreenInGiven
     *            minimum side length, or -1.
     * @param adaptScreenOutGiven
     *            maximum number of pixels, or -1.
     * @param uri
     *            {@link android.net.Uri} bitmap uri.
     * @param contentResolver
     *            {@link android.content.ContentResolver} cResolver
     * @param inOutFileDescriptor
     *            {@link android.os.ParcelFileDescriptor} to decode, or
     *            <code>null</code> to open the uri.
     * @param options
     *            {@link android.graphics.BitmapFactory.Options} bitmap
     *            processing options.
     * @return bitmap decoded.
     */
    public static Bitmap decodeBitmap(int adaptScreenInGiven,
            int adaptScreenOutGiven, Uri uri, ContentResolver contentResolver,
            ParcelFileDescriptor inOutFileDescriptor,
            BitmapFactory.Options options) {
        // Holds whichever descriptor ends up in use, so the finally block closes it even when the
        // caller passed it in; the caller must not reuse it afterwards.
        ParcelFileDescriptor pfd = inOutFileDescriptor;
        try {
            if (pfd == null) {
                pfd = openDescriptor(uri, contentResolver);
            }
            // A uri that could not be opened yields null instead of an exception.
            if (pfd == null) {
                return null;
            }
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            FileDescriptor descriptor = pfd.getFileDescriptor();
            // First pass fills only outWidth and outHeight and allocates no pixels; the sample
            // size needs them.
            options.inJustDecodeBounds = true;
            BitmapManager.getInstance().decodeDescriptor(descriptor, options);
            // A cancelled request or bounds reported as -1 end with null before any pixels are
            // read.
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options,
                    adaptScreenInGiven, adaptScreenOutGiven);
            // Second pass decodes the real pixels, undithered, at four bytes per pixel.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapManager.getInstance().decodeDescriptor(descriptor,
                    options);

        } catch (OutOfMemoryError ex) {
            // Running out of memory in either pass is logged and turned into a null result.
            Logger.logWarning("Util", "Got oom exception " + ex);
            return null;
        } finally {
            closeSilently(pfd);
        }
    }

    /**
     * @param pfd
     *            {@link android.os.ParcelFileDescriptor} to decode.
     * @param enableRotate
     *            whether to decode with newly created options.
     * @return bitmap decoded.
     */
    public static Bitmap decodeBitmap(int adaptScreenInGiven,
            int adaptScreenOutGiven, ParcelFileDescriptor pfd,
            boolean enableRotate) {
        // enableRotate only chooses between fresh options and null, and the main overload replaces
        // null with fresh options too.
        return decodeBitmap(adaptScreenInGiven, adaptScreenOutGiven, null,
                null, pfd, enableRotate ? createOptions() : null);
    }

    /**
     * Rotates the bitmap by the given degrees, recycling the source.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if ((degrees == 0) || (bitmap == null))
            return bitmap;
        Matrix m = new Matrix();
        m.setRotate(degrees, (float) bitmap.getWidth() / 2,
                (float) bitmap.getHeight() / 2);
        try {
            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
            // Recycles the source only when a different bitmap came back, so the returned bitmap
            // is never a recycled one; on OutOfMemoryError the source comes back unrotated.
            if (bitmap != b2) {
                bitmap.recycle();
                bitmap = b2;
            }
        } catch (OutOfMemoryError ex) {
            // keep the original bitmap
        }
        return bitmap;
    }

    public static BitmapFactory.Options createOptions() {
        return new BitmapFactory.Options();
    }

    private static ParcelFileDescriptor openDescriptor(Uri uri,
            ContentResolver resolver) {
        try {
            // Read-only; a uri that cannot be opened becomes null through the IOException catch.
            return resolver.openFileDescriptor(uri, "r");
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Ignores null and swallows anything close throws, so it can run in finally without replacing
     * the real outcome.
     */
    public static void closeSilently(ParcelFileDescriptor c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    private static int computeRawSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        final double win = options.outWidth;
        final double hin = options.outHeight;
        // Products are kept in doubles; the pixel factor is ceil(sqrt(w*h / maxNumOfPixels)), e.g.
        // 4000x3000 with 196608 gives ceil(7.81) = 8.
        final double wh = win * hin;
        // pixels
        final int initialSize = maxNumOfPixels == -1 ? 1
                : (int) Math.ceil(Math.sqrt(wh / maxNumOfPixels));

        int lowerBound;

        // Without a side limit the bound is 128; otherwise it keeps both sides at least
        // minSideLength: min(floor(4000/320), floor(3000/320)) = 9.
        if (minSideLength == -1) {
            lowerBound = 128;
        } else {
            double mwin = Math.floor(win / minSideLength);
            double mhin = Math.floor(hin / minSideLength);
            double l2lim = Math.min(mwin, mhin);
            lowerBound = (int) l2lim;
        }
        // If the bound reaches the pixel factor, it returns the bound when a side limit exists (9
        // in the example), the factor when only a pixel limit exists, and 1 when neither does.
        if (lowerBound >= initialSize) {
            return (((maxNumOfPixels == -1) && (minSideLength == -1)) ? 1
                    : (minSideLength == -1) ? initialSize : lowerBound);
        }
        return initialSize;
    }
}
