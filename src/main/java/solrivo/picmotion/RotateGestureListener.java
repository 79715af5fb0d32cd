/*
 * Turns each rotate-move event into a change of the selected ImagePath's angle and marks that path
 * as selected.
 */
package solrivo.picmotion;

import java.lang.ref.WeakReference;

import solrivo.picmotion.data.DefaultRotateListener;
import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.data.RotateGesture;

/**
 * This listener rotates the selected image.
 */
class RotateGestureListener extends DefaultRotateListener {
	/**
	 * Weak, so the listener does not keep the screen alive; once the screen is collected, every
	 * event is ignored.
	 */
	WeakReference<SelectedImageScreen> owner;

	public RotateGestureListener(SelectedImageScreen owner) {
		this.owner = new WeakReference<SelectedImageScreen>(owner);

	}

	@Override
	public boolean onRotateMove(RotateGesture detector) {
		SelectedImageScreen owner = this.owner.get();
		// An event is consumed but ignored when no valid image is selected, for example
		// selectedPosition -1, or 3 with only 3 paths.
		if (owner == null || owner.selectedPosition == -1
				|| owner.imagePaths == null || owner.imagePaths.size() <= 0
				|| owner.selectedPosition >= owner.imagePaths.size())
			return true;

		ImagePath path = owner.imagePaths.get(owner.selectedPosition);
		float rotation = path.getAngle();
		// The detector's degrees are subtracted, so a reading of 10 turns an angle of 30 into 20.
		rotation -= detector.getRotationDegrees();
		path.setAngle(rotation);

		owner.imagePaths.get(owner.selectedPosition).select();

		// Any rotation turns off the edit-image tips preference.
		owner.getPreferences().setShowEditImageTips(false);

		return true;
	}
}
