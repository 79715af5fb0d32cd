/*
 * Loads a bitmap off the UI thread from a RecyclingBitmapDrawable and puts it on an
 * AsyncImageViewInstagram. The target view is held weakly. The background step and the result step
 * both first check that getBitmapWorkerTask still maps that view back to this task, so a view now
 * bound to another task is left untouched.
 */
package solrivo.picmotion;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class AsyncImageLoadTask extends AsyncTask<Void, Void, Drawable> {
	final AsyncImageViewInstagram instagram;
	/**
	 * Held weakly so that a pending task does not keep a view alive after its screen goes away.
	 */
	WeakReference<ImageView> imageViewRef;
	RecyclingBitmapDrawable loader;

	public AsyncImageLoadTask(AsyncImageViewInstagram instagram,
			ImageView mImageView, RecyclingBitmapDrawable loader) {
		super();
		this.instagram = instagram;
		this.imageViewRef = new WeakReference<ImageView>(mImageView);
		this.loader = loader;
	}

	private ImageView getAttachedView() {
		ImageView view = imageViewRef.get();
		// A null view, or a view whose current task is a different one, yields null, and both
		// callers treat that as "skip".
		if (this == AsyncImageViewInstagram.getBitmapWorkerTask(view)) {
			return view;
		} else {
			return null;
		}
	}

	@Override
	protected Drawable doInBackground(Void... params) {

		if (isCancelled() || getAttachedView() == null) {
			return null;
		}
		Bitmap bmap = loader.getBitmap();
		if (bmap != null) {
			return new BitmapDrawable(instagram.getContext().getResources(),
					bmap);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		if (result != null && !isCancelled() && getAttachedView() == instagram) {
			instagram.setImageDrawable(result);
		}
	}
}
