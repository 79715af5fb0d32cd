/*
 * Loads a RecyclingBitmapDrawable in the background when it is set on this ImageView, unless a
 * load for that same drawable is already attached. The running task is found through the drawable
 * currently shown, whose bitmapRef yields the task. setImageDrawable installs the drawable first,
 * then checks for an attached task, then links a new task to the drawable with setOwner and starts
 * it.
 */
package solrivo.picmotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * {@link ImageView} that loads its {@link RecyclingBitmapDrawable} in a background task.
 */
public class AsyncImageViewInstagram extends ImageView {

	Bitmap loadingBitmap;

	public AsyncImageViewInstagram(Context context) {
		super(context);
	}

	public AsyncImageViewInstagram(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageViewInstagram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Cancels the running task if it loads a different drawable.
	 *
	 * @return true if a new load task has to be started
	 */
	private boolean cancelPotentialWork(RecyclingBitmapDrawable loader) {
		// Stays true when no task is attached, so a drawable with no task gets one started.
		boolean result = true;
		AsyncImageLoadTask loadTask = getBitmapWorkerTask(this);

		if (loadTask != null) {
			RecyclingBitmapDrawable bitmapLoader = loadTask.loader;
			// The view's drawable is already the new one at this point, so the task examined is
			// the one attached to the new drawable; it is cancelled with interruption allowed
			// unless it belongs to exactly this drawable instance.
			if ((bitmapLoader == null) || (loader != bitmapLoader)) {
				loadTask.cancel(true);
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Walks from view to drawable to task; returns null for a null view, for any drawable that is
	 * not a RecyclingBitmapDrawable, or when the drawable has no task reference.
	 */
	static AsyncImageLoadTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof RecyclingBitmapDrawable) {
				final RecyclingBitmapDrawable loader = (RecyclingBitmapDrawable) drawable;
				if (loader != null && loader.bitmapRef != null) {
					return loader.bitmapRef.get();
				}
			}
		}
		return null;
	}

	public void setImageDrawable(RecyclingBitmapDrawable loader) {
		super.setImageDrawable(loader);

		boolean result = cancelPotentialWork(loader);
		if (result) {
			// setOwner lets later getBitmapWorkerTask lookups find this task; THREAD_POOL_EXECUTOR
			// runs loads in parallel instead of on AsyncTask's default serial executor.
			AsyncImageLoadTask loadTask = new AsyncImageLoadTask(this, this, loader);
			loader.setOwner(loadTask);
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void setLoadingBitmap(Bitmap bm) {
		loadingBitmap = bm;
	}

}
