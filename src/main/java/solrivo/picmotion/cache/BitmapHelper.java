/*
 * Static, stateless bitmap helpers: rotate a whole bitmap with a matrix, decode a file with
 * optional out-of-memory retries at coarser sampling, and write a bitmap to a PNG file. The retry
 * path changes the Options object the caller passes in.
 */
package solrivo.picmotion.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;

import solrivo.picmotion.log.Logger;

public class BitmapHelper {

    /**
     * Returns a new rotated bitmap and recycles the input, so the caller must switch to the
     * returned object. A null input, a zero angle or an OutOfMemoryError returns the input
     * unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        Bitmap rotatedBitmap = null;

        if (bitmap != null) {
            if (rotateDegree != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotateDegree);

                try {
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    bitmap.recycle();

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        if (rotatedBitmap == null) {

            rotatedBitmap = bitmap;
        }

        return rotatedBitmap;
    }

    public static Bitmap decodeFile(String filePath, BitmapFactory.Options option) {

        return decodeFileWithRetry(filePath, option, 0, 0);
    }

    public static Bitmap decodeFileRetry(String filePath, BitmapFactory.Options option, int retry) {

        return decodeFileWithRetry(filePath, option, 0, retry);
    }

    /**
     * Each OutOfMemoryError raises inSampleSize by one and recurses until currentRetry passes
     * retry, then returns null. With retry 2 and inSampleSize 1, attempts use 1, 2 and 3, while
     * retry 0 gives a single attempt. The raised inSampleSize stays in the caller's Options.
     */
    private static Bitmap decodeFileWithRetry(String filePath, BitmapFactory.Options option, int currentRetry, int retry) {

        Bitmap bitmap = null;
        if (currentRetry <= retry) {
            try {
                bitmap = BitmapFactory.decodeFile(filePath, option);
            } catch (OutOfMemoryError error) {
                Logger.logError("BitmapHelper", "OutOfMemory while loading image " + filePath);
                option.inSampleSize += 1;
                bitmap = decodeFileWithRetry(filePath, option, currentRetry + 1, retry);
            }
        }
        return bitmap;
    }

    /**
     * Writes only when the file is absent or update is true. Returns the absolute path if the file
     * exists afterwards; returns null when the write is skipped or any exception occurs.
     */
    public static String saveBitmap(Bitmap bitmap, String filePath, boolean update) {

        try {
            String confirmPath = null;
            File bitmapFile = new File(filePath);
            if (!bitmapFile.exists() || update) {

                FileOutputStream out = new FileOutputStream(bitmapFile.getAbsoluteFile());

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                if (bitmapFile.exists()) {
                    confirmPath = bitmapFile.getAbsolutePath();
                }
            }
            return confirmPath;

        } catch (Exception e) {

            e.printStackTrace();
            return null;

        }

    }

}
