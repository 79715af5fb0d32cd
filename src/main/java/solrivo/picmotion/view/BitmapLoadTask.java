package solrivo.picmotion.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * An {@link AsyncTask} which loads a {@link Bitmap} into a {@link ImageView} by loading the bitmap
 * data using a method that is implemented in a subclass of {@link LoadableDrawable}.
 */
class BitmapLoadTask extends AsyncTask<Void, Void, Drawable> {
    /**
     * The {@link AsyncImageView} responsible for this task.
     */
    final AsyncImageView imageView;

    /**
     * The {@link ImageView} for which this loader is loading the bitmap.
     */
    WeakReference<ImageView> target;

    /**
     * The {@link LoadableDrawable} used as a source for this drawable.
     */
    LoadableDrawable source;

    /**
     * Constructs a new BitmapLoadTask for the given {@code imageView} which loads the bitmap of
     * {@code source} for the {@code target} view.
     */
    public BitmapLoadTask(final AsyncImageView imageView, final ImageView target,
                          final LoadableDrawable source) {
        this.imageView = imageView;
        // Held weakly so a pending task does not keep a discarded view alive; get() may return
        // null later.
        this.target = new WeakReference<ImageView>(target);
        this.source = source;
    }

    /**
     * Gets the current target of this load task. If the target's load task is a different one,
     * then this method returns {@code null}.
     */
    private ImageView getCurrentTarget() {
        final ImageView imageView = this.target.get();
        final BitmapLoadTask loadTask = AsyncImageView.getBitmapWorkerTask(imageView);
        // Only the task the view currently points back to counts; a view that has moved on to a
        // newer task yields null here.
        return this == loadTask ? imageView : null;
    }

    /**
     * Loads the {@link Bitmap} to be drawn.
     *
     * @param params Ignored.
     * @return A new {@link BitmapDrawable} containing the loaded bitmap, or {@code null} if it
     * could not be loaded.
     */
    protected Drawable loadInBackground(final Void... params) {
        // Checked before loading, so cancelled, detached or superseded tasks skip the load
        // entirely.
        if (isCancelled() || imageView.detached || getCurrentTarget() == null) {
            return null;
        }
        try {
            final Bitmap bitmap = this.source.loadBitmap();
            // Checked again because the view may have detached while the bitmap was loading.
            if (bitmap == null || bitmap.isRecycled() || imageView.detached) {
                return null;
            }

            return new BitmapDrawable(imageView.getContext().getResources(), bitmap);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return null;
    }

    /**
     * Applies the given {@code drawable} to the {@link AsyncImageView}. This method does nothing
     * if the task was cancelled or the target's load task is a different instance of
     * BitmapLoadTask.
     *
     * @param drawable The drawable that was loaded from {@link #loadInBackground(Void...)}.
     */
    protected void applyDrawable(final Drawable drawable) {
        // Applies only if the weak target is this task's own view, it still points back to this
        // task, and the view is attached.
        if (drawable != null && !isCancelled() && getCurrentTarget() == imageView
                && !imageView.detached) {
            try {
                imageView.setImageDrawable(drawable);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Runs on a worker thread; onPostExecute runs on the main thread, so only applyDrawable
     * touches the view.
     */
    @Override
    protected Drawable doInBackground(final Void... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(final Drawable drawable) {
        applyDrawable(drawable);
    }
}
