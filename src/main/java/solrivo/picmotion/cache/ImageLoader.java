/*
 * Loads images asynchronously into ImageViews and caches them in memory and on disk. displayImage
 * binds the view to a key made of the URL plus the current request size, then either shows a
 * memory-cached bitmap or queues a LoadTask on a single worker thread, so loads run one at a time
 * in submission order. The task calls loadBitmap, stores the result in memoryCache and posts a
 * DisplayTask to the UI thread. isStale is checked before loading, after loading and just before
 * display, and the result is dropped when the view's binding no longer matches.
 */
package solrivo.picmotion.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import solrivo.picmotion.log.Logger;

public class ImageLoader {
    private static String TAG = "TAG-MyImageLoader";

    MemoryCache memoryCache = new MemoryCache();
    DiskCache diskCache;
    private ExecutorService executor;
    /**
     * Weak keys let views be collected. The map is synchronized because the worker thread reads it
     * through isStale while the UI thread writes it.
     */
    private Map<ImageView, String> viewUrls = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    private HashMap<ImageView, Future<?>> pendingTasks = new HashMap<ImageView, Future<?>>();

    final int placeholderResId = android.R.drawable.ic_delete;
    /**
     * Target size for sampling, for the output canvas and for every cache key. Changing it through
     * setRequestSize makes all earlier requests stale.
     */
    private int requestWidth = 200;
    private int requestHeight = 200;

    public ImageLoader(Context context) {
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Works in two passes: a bounds-only decode reads the dimensions, then a sampled decode loads
     * the pixels, which createRoundedBitmap composes at the request size. Returns null if the file
     * cannot be opened or decoded.
     */
    private Bitmap decodeSampledFile(File file, int alpha) {
        Bitmap bitmap = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            FileInputStream fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, options);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int sampleSize = calculateSampleSize(options, requestWidth,
                requestHeight);

        final BitmapFactory.Options optionsbmp = new BitmapFactory.Options();
        optionsbmp.inSampleSize = sampleSize;

        try {
            FileInputStream fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, optionsbmp);
            if (bitmap != null)
                bitmap = createRoundedBitmap(bitmap, alpha);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    private void submitLoad(String url, ImageView view, int alpha) {
        LoadRequest loadRequest = new LoadRequest(this, url, view, alpha);
        Future<?> future = executor.submit(new LoadTask(this, loadRequest));
        pendingTasks.put(view, future);
    }



    /**
     * Doubles the factor while both halved dimensions still exceed the request. For 1600x1200
     * against 200x200, the halves are 800x600; the factor goes to 2, then 4, and stops because
     * 800/4 is not above 200, so the decode is 400x300.
     */
    public int calculateSampleSize(BitmapFactory.Options options,
                                   int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Draws the bitmap onto a transparent requestWidth by requestHeight canvas. A larger side is
     * center-cropped; a smaller side is centered with transparent margins. It then strokes a
     * 5-pixel gray border and overlays black at the given alpha, so 0 leaves the image as it is.
     * The corner radius is 0, so the shape is a plain rectangle.
     */
    public Bitmap createRoundedBitmap(Bitmap bitmap, int alpha) {
        int outW = requestWidth;
        int outH = requestHeight;
        int inW = bitmap.getWidth(), inH = bitmap.getHeight();
        int insetH = 0, insetW = 0, srcTop = 0;

        Bitmap transBitmap = Bitmap.createBitmap(outW, outH,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        final Paint paint = new Paint();
        // inW is reused as the source left edge. For a 200-wide output, a 300-wide input gives
        // source left 50 and width 200, while a 100-wide input gives destination left 50, width
        // 100 and source left 0.
        if (outW >= inW) {
            insetW = (outW - inW) / 2;
            outW = inW;
            inW = 0;
        } else {
            insetW = 0;
            inW = (inW - outW) / 2;
        }

        // Height works the same way: a 150-tall input in 200 gives destination top 25, and a
        // 300-tall input gives source top 50 and height 200.
        if (outH >= inH) {
            insetH = (outH - inH) / 2;
        } else {
            insetH = 0;
            srcTop = (inH - outH) / 2;
            inH = outH;
        }

        final Rect srcRect = new Rect(inW, srcTop, inW + outW, srcTop + inH);
        final Rect destRect = new Rect(insetW, insetH, insetW + outW, insetH
                + inH);
        final RectF rectF = new RectF(destRect);
        paint.setAntiAlias(true);
        paint.setColor(0xff424242);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, destRect, paint);

        paint.reset();
        paint.setColor(Color.GRAY);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawRect(rectF, paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Style.FILL);
        paint.setAlpha(alpha);
        canvas.drawRect(rectF, paint);

        return transBitmap;

    }

    /**
     * First tries the disk-cache file for URL plus size, decoded through the same path as the
     * source. On a miss it decodes the source path and writes the composed result there as PNG. A
     * failed write is only printed, and the bitmap is still returned.
     */
    public Bitmap loadBitmap(String url, int alpha) {

        File f = diskCache.fileForKey(url + requestWidth + requestHeight);
        Bitmap bitmap;
        // from disk cache
        if (f.exists()) {
            bitmap = decodeSampledFile(f, alpha);
            if (bitmap != null) {
                return bitmap;
            }
        }

        bitmap = decodeSampledFile(new File(url), alpha);
        if (bitmap == null)
            return null;

        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Cancels each bound view's task and releases its cached bitmap through cancelLoad, then drops
     * all bindings and the whole memory cache.
     */
    public void clearCache() {
        Logger.logDebug(TAG, "Clean bitmap cache and thread");
        Iterator<Map.Entry<ImageView, String>> iterator=viewUrls.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<ImageView, String> entry=iterator.next();
            ImageView view = entry.getKey();
            Future<?> future = pendingTasks.get(view);
            if(future != null)
                future.cancel(true);

            cancelLoad(view);
        }
        viewUrls.clear();
        memoryCache.clear();
    }

    public void setRequestSize(int reqWidth, int reqHeight) {
        this.requestWidth = reqWidth;
        this.requestHeight = reqHeight;
    }

    public void cancelLoad(ImageView view) {

        // cancel returns false when the task has already finished. The isDone branch then still
        // releases the bitmap and clears the view.
        if (view != null && pendingTasks.get(view) != null) {
            if (pendingTasks.get(view).cancel(true)) {
                Logger.logDebug(TAG, "Thread Cancel success, release bitmap");

                memoryCache.remove(viewUrls.get(view));
                view.setImageBitmap(null);
            }else{
                //already finish
                if(pendingTasks.get(view).isDone()){
                    Logger.logDebug(TAG, "Thread Done, release bitmap");
                    memoryCache.remove(viewUrls.get(view));
                    view.setImageBitmap(null);
                }
            }
        }
    }

    public void displayImage(String url, ImageView imageView, int alpha) {
        viewUrls.put(imageView, url + requestWidth + requestHeight);
        // The memory cache is keyed by URL alone, while the bindings and the disk cache include
        // the size.
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            Logger.logDebug(TAG, "Get file from memory:" + url);
        } else {
            submitLoad(url, imageView, alpha);
        }
    }

    /**
     * Stale when the view has no binding, or is bound to a different URL or request size than the
     * request.
     */
    boolean isStale(LoadRequest loadRequest) {
        String tag = viewUrls.get(loadRequest.view);
        return  (tag == null || !tag.equals(loadRequest.url + requestWidth + requestHeight));
    }
}
