/*
 * Runnable posted to the UI thread that sets a loaded bitmap on the request's view, unless the
 * view was rebound after the load was queued.
 */
package solrivo.picmotion.cache;

import android.graphics.Bitmap;

class DisplayTask implements Runnable {
    final ImageLoader loader;
    Bitmap bitmap;
    LoadRequest request;

    public DisplayTask(ImageLoader loader, Bitmap bitmap, LoadRequest request) {
        this.loader = loader;
        this.bitmap = bitmap;
        this.request = request;
    }

    @Override
    public void run() {
        if (loader.isStale(request))
            return;
        if (bitmap != null)
            request.view.setImageBitmap(bitmap);
    }
}
