/*
 * Keeps decoded bitmaps in memory, keyed by URL, in a least-recently-used cache capped at one
 * eighth of the VM heap and measured in kilobytes. putBitmap stores entries and getBitmap reads
 * them, returning null for recycled bitmaps. clear empties the cache, and the oldest entries are
 * evicted once the total passes the cap.
 */
package solrivo.picmotion.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import solrivo.picmotion.log.Logger;

public class BitmapCache {

    private LruCache<String, Bitmap> mMemCache;

    public BitmapCache(Context context) {
        context.getApplicationContext();
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes, the same unit sizeOf
        // reports. For a 256 MB heap, maxMemory is 262144 KB and cacheSize is 32768 KB, logged as
        // 32/256MB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        Logger.logInfo("BitmapCache", "BitmapCache: cacheSize = " + cacheSize/1024 + "/" + maxMemory/1024 + "MB");

        mMemCache = new LruCache<String, Bitmap>(cacheSize) {
            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(String key, Bitmap data) {
                // Reports each bitmap's size in kilobytes rounded up, so a 100x100 ARGB_8888
                // bitmap of 40000 bytes counts as 40.
                int ret = 0;
                if (Build.VERSION.SDK_INT < 12) {
                    ret = (int) Math.ceil((data.getRowBytes() * data.getHeight()) / (double) 1024);
                } else {
                    ret = (int) Math.ceil(data.getByteCount() / (double) 1024);
                }
                return ret;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                Logger.logInfo("BitmapCache", "entryRemoved: " + key);
            }
        };
    }

    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            bitmap = mMemCache.get(url);
            if (bitmap != null) {
                // A recycled bitmap can no longer be drawn, so it is returned as null, just as a
                // miss would be.
                if (bitmap.isRecycled()) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mMemCache.put(url, bitmap);
        }
    }

    public void clear() {
        mMemCache.evictAll();
    }
}
