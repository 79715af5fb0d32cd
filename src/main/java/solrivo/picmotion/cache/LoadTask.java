/*
 * Worker-thread step of a load: skips stale requests, loads and caches the bitmap, checks
 * staleness again, then posts a DisplayTask.
 */
package solrivo.picmotion.cache;

import android.app.Activity;
import android.graphics.Bitmap;

class LoadTask implements Runnable {
    final ImageLoader loader;
    LoadRequest request;

    LoadTask(ImageLoader loader, LoadRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run() {
        if (loader.isStale(request))
            return;

        Bitmap bitmap = loader.loadBitmap(request.url, request.alpha);
        // A null result is cached as well; MemoryCache counts it as size 0.
        loader.memoryCache.put(request.url, bitmap);

        if (loader.isStale(request))
            return;

        DisplayTask displayTask = new DisplayTask(loader, bitmap, request);

        // The view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) request.view.getContext();
        activity.runOnUiThread(displayTask);

    }

}
