package solrivo.picmotion.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A {@link BitmapDrawable} whose bitmap is loaded on a background thread by a
 * {@link BitmapLoadTask} via {@link #loadBitmap()}.
 */
public abstract class LoadableDrawable extends BitmapDrawable {
    /**
     * The {@link BitmapLoadTask} responsible for loading this drawable.
     */
    WeakReference<BitmapLoadTask> loadTask;

    /**
     * Constructs a new LoadableDrawable using the given {@code resources} and {@code bitmap}.
     */
    public LoadableDrawable(final Resources resources, final Bitmap bitmap) {
        // The bitmap passed here is what this drawable draws until a loaded one is applied.
        super(resources, bitmap);
    }

    /**
     * Loads the bitmap for this drawable. This method is called on a background thread.
     *
     * @return the loaded {@link Bitmap}, or {@code null} if it could not be loaded.
     */
    public abstract Bitmap loadBitmap();

    /**
     * Attaches a {@link BitmapLoadTask} to this drawable.
     */
    void attachLoadTask(final BitmapLoadTask loadTask) {
        // Held weakly, so this drawable does not keep a finished or abandoned task alive.
        this.loadTask = new WeakReference<BitmapLoadTask>(loadTask);
    }
}
