/*
 * Pan listener that moves the selected image by each pan's translation. It holds the screen
 * through a weak reference, so the gesture does not keep the screen reachable.
 */
package solrivo.picmotion;

import android.graphics.PointF;

import java.lang.ref.WeakReference;

import solrivo.picmotion.data.DefaultPanListener;
import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.data.PanGesture;

class DragGestureListener extends DefaultPanListener {
	WeakReference<SelectedImageScreen> owner;

	public DragGestureListener(SelectedImageScreen owner) {
		this.owner = new WeakReference<SelectedImageScreen>(owner);
	}

	@Override
	public boolean onPanMove(PanGesture gesture) {
		// Once the screen has been collected, events are still consumed but ignored.
		if (owner.get() == null)
			return true;

		SelectedImageScreen ss = owner.get();
		PointF pos = gesture.getTranslation();
		ImagePath path = null;

		// Does nothing without a valid selection: no list, an empty list, index -1, or an index
		// past the end.
		if (ss.imagePaths == null || ss.imagePaths.size() <= 0
				|| ss.selectedPosition == -1
				|| ss.selectedPosition >= ss.imagePaths.size())
			return true;

		path = ss.imagePaths.get(ss.selectedPosition);
		// Offsets accumulate: a stored translateX of 40 and a pan x of 5 give 45.
		path.setTranslateX(path.getTranslateX() + pos.x);
		path.setTranslateY(path.getTranslateY() + pos.y);
		ss.imagePaths.get(ss.selectedPosition).select();

		return true;
	}
}
