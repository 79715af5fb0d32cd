/*
 * Abstract BitmapDrawable whose subclasses supply their bitmap through obtainBitmap. setOwner
 * holds the owning AsyncImageLoadTask only weakly, so the drawable does not keep that task
 * reachable.
 */
package solrivo.picmotion;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public abstract class RecyclingBitmapDrawable extends BitmapDrawable {

    /**
     * Weak reference to the task that owns this drawable
     */
     WeakReference<AsyncImageLoadTask> bitmapRef;

    public abstract Bitmap obtainBitmap();

    void setOwner(AsyncImageLoadTask owner) {
        bitmapRef = new WeakReference<AsyncImageLoadTask>(owner);
    }
    
    
}
