/*
 * Holds the URL, target view and overlay alpha for one queued load. The URL carries no size
 * suffix; isStale appends it.
 */
package solrivo.picmotion.cache;

import android.widget.ImageView;

class LoadRequest {
    public int alpha;
    public String url;
    public ImageView view;
    final ImageLoader loader;

    public LoadRequest(ImageLoader loader, String url, ImageView view, int alpha) {
        this.loader = loader;
        this.url = url;
        this.view = view;
        this.alpha = alpha;
    }
}
