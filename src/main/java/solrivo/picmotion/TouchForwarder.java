/*
 * Every touch marks the screen as touched by the user, which disables StartClickListener's
 * shortcut. The touch is then fed to the scale, rotate and move detectors in that order, and the
 * selected position is refreshed. The event is always consumed.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards touches to the gesture detectors and refreshes the selected image.
 */
class TouchForwarder implements View.OnTouchListener {
	final SelectedImageScreen owner;

	TouchForwarder(SelectedImageScreen owner) {
		this.owner = owner;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.userScrolled = true;
		owner.scaleDetector.onTouchEvent(event);
		owner.rotateDetector.onTouchEvent(event);
		owner.moveDetector.onTouchEvent(event);

		owner.refreshCurrentPosition(owner.selectedPosition);
		return true;
	}

}
