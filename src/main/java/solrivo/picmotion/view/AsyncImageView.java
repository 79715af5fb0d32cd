/*
 * Shows a LoadableDrawable at once and then starts a BitmapLoadTask to fill it in the background.
 * A new task is not started when the task linked to the current drawable is already loading that
 * same drawable. The detached and loadingBitmap fields are only stored by the code here.
 */
package solrivo.picmotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {

	boolean detached = false;
	Bitmap loadingBitmap;
	
	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * setImageDrawable sets the new drawable before calling this, so the task found here is the
	 * one already attached to the incoming drawable. A load is skipped only when that task's
	 * source is this same drawable; any other task is cancelled first.
	 */
	private boolean shouldStartLoad(LoadableDrawable drawable) {
		boolean should = true;
		BitmapLoadTask oldTask = getBitmapWorkerTask(this);
		if (oldTask != null) {
			LoadableDrawable oldSrc = oldTask.source;
			if (oldSrc == null || drawable != oldSrc) {
				oldTask.cancel(true);
			} else {
				// Loading the image already
				should = false;
			}
		}
		return should;
	}
	
	/**
	 * Returns null for a null view, for a drawable that is not a LoadableDrawable, or for one with
	 * no loadTask; otherwise whatever loadTask.get() yields, which may itself be null.
	 */
	static BitmapLoadTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadableDrawable) {
				LoadableDrawable loadDrawable = (LoadableDrawable) drawable;
				if (loadDrawable != null
						&& loadDrawable.loadTask != null) {
					return loadDrawable.loadTask.get();
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onAttachedToWindow() {
		detached = false;
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		detached = true;
		super.onDetachedFromWindow();
	}

	public void setImageDrawable(LoadableDrawable imgSource) {
		super.setImageDrawable(imgSource);
		// Bitmaps take long time to load, so let's decode them
		// asynchronously.
		if (shouldStartLoad(imgSource)) {
			BitmapLoadTask task = new BitmapLoadTask(this, this, imgSource);
			imgSource.attachLoadTask(task);
			task.execute();

		}
	}

	public void setLoadingBitmap(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

}
