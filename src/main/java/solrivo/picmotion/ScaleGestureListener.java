/*
 * Pinch listener that multiplies the selected image's scale by each scale factor within fixed
 * bounds, and turns off the edit-image tips once a pinch is applied. It holds the screen weakly.
 */
package solrivo.picmotion;

import android.view.ScaleGestureDetector;

import java.lang.ref.WeakReference;

import solrivo.picmotion.data.ImagePath;

class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	WeakReference<SelectedImageScreen> owner;

	public ScaleGestureListener(SelectedImageScreen owner) {
		this.owner =  new WeakReference<SelectedImageScreen>(owner);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		SelectedImageScreen owner = this.owner.get();
		// Without a live screen or a valid selection, the event is consumed and ignored.
		if (owner == null
				|| owner.selectedPosition == -1
				|| owner.imagePaths == null
				|| owner.imagePaths.size() == 0
				|| owner.selectedPosition >= owner.imagePaths.size()) {
			return true;
		}

		ImagePath path = owner.imagePaths.get(owner.selectedPosition);
		float scale = path.getScale();
		scale *= detector.getScaleFactor();
		// A scale of 2.0 with a factor of 1.5 becomes 3.0; results below 0.1 or above 100 are
		// clamped, so 0.08 becomes 0.1.
		scale = Math.max(0.1f, Math.min(scale, 100.0f));
		path.setScale(scale);

		owner.imagePaths.get(owner.selectedPosition).select();

		// Any applied pinch disables the tips for later sessions through preferences.
		owner.getPreferences().setShowEditImageTips(false);

		return true;
	}
}
