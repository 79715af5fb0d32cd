/*
 * Static store that saves bitmaps as JPEG files and loads them back, keyed by a URL-encoded key
 * under a media folder in the app cache. init must run before loadBitmap or saveBitmap, because it
 * sets the directory both use; later init calls do nothing.
 */
package solrivo.picmotion.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import solrivo.picmotion.log.Logger;

public class FileBitmapStore {

    private static String cacheDir;
    private static String mediaDir;

    public static Bitmap loadBitmap(String key) {
        return loadBitmapSampled(key, 1);
    }

    /**
     * size becomes inSampleSize, so 2 decodes at half width and half height. Failures are logged
     * as warnings and yield null.
     */
    public static Bitmap loadBitmapSampled(String key, int size) {
        Bitmap bitmap = null;
        try {

            // The key is URL-encoded into a single file name, e.g. "a b/c" becomes "a+b%2Fc".
            String path = mediaDir + "/" + URLEncoder.encode(key, "utf-8");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = size;
            bitmap = BitmapHelper.decodeFile(path, options);

        } catch (Exception e) {
            String msg = e.toString();
            Logger.logWarning(msg);
        }

        return bitmap;
    }

    public static void init(Context mContext) {
        if (cacheDir == null) {
            File mediaCacheDir = new File(mContext.getCacheDir(), "media");
            mediaCacheDir.mkdirs();
            cacheDir = mediaCacheDir.getAbsolutePath();

            // Images live one level deeper, in cache/media/media.
            File mediaRoot = new File(mediaCacheDir, "media");
            if (!mediaRoot.exists()) {
                mediaRoot.mkdirs();
            }
            mediaDir = mediaRoot.getAbsolutePath();

        }

    }

    public static void saveBitmap(String key, Bitmap bitmap, boolean release) {

        try {

            String path = mediaDir + "/" + URLEncoder.encode(key, "utf-8");
            File file = new File(path);

            FileOutputStream out = new FileOutputStream(file.getAbsoluteFile());

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();


            // The bitmap is recycled only after the write, and only when release is true.
            if (release) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            String msg = e.toString();
            Logger.logWarning(msg);
        }
    }

}
