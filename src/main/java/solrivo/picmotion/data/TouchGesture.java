/*
 * Base for gestures fed through onTouchEvent. The masked action goes to onIdleAction until a
 * subclass sets inGesture, and to onActiveAction after that. Subclasses call updateEvents to keep
 * copies of the down event and the latest event, along with the elapsed time and both pressures.
 * reset recycles those copies and ends the gesture.
 */
package solrivo.picmotion.data;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The abstract class for the build in gesture, such as screen translate, rotation, etc, use below.
 *
 */
public abstract class TouchGesture {
	protected final Context context;

	protected MotionEvent downEvent;    
	protected MotionEvent previousEvent;

	protected boolean inGesture;

	protected float pressure;
	protected float startPressure;    
	protected long elapsedTime;

	public TouchGesture(Context context){
		this.context = context;
	}

	/**
	 * Recycles the obtained copies and nulls them, so they are not reused after recycling.
	 */
	protected void reset() {
		if (this.downEvent != null) {
			this.downEvent.recycle();
			this.downEvent = null;
		}
		if (this.previousEvent != null) {
			this.previousEvent.recycle();
			this.previousEvent = null;
		}

		this.inGesture = false;
	}

	protected abstract void onIdleAction(int actionCode, MotionEvent event);

	public boolean onTouchEvent(MotionEvent event) {

		// Masking drops the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
		// pointer caused them.
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

		if(!inGesture) {
			onIdleAction(actionCode, event);
		} else {
			onActiveAction(actionCode, event);
		}

		// Returns true for every event, so the whole touch stream keeps coming.
		return true;
	}

	protected abstract void onActiveAction(int actionCode, MotionEvent event);

	protected void updateEvents(MotionEvent event) {
		// Creates the down event when a subclass has not stored one yet.
		if (this.downEvent == null) {
			this.downEvent = MotionEvent.obtain(event);
		}

		MotionEvent downEvent = this.downEvent;

		if (this.previousEvent != null) {
			this.previousEvent.recycle();
			this.previousEvent = null;
		}

		this.previousEvent = MotionEvent.obtain(event);

		this.elapsedTime = event.getEventTime() - downEvent.getEventTime();

		this.pressure = event.getPressure(event.getActionIndex());
		// Each pressure is read at its event's action index, so subclasses can compare current
		// pressure with starting pressure.
		this.startPressure = downEvent.getPressure(downEvent.getActionIndex());
	}
}
