/*
 * Tracks a pan by comparing the centroid of all pointers in the current event with the centroid in
 * the stored down event. While idle, ACTION_DOWN stores a fresh copy of the down event, and the
 * first move asks the listener whether to take the pan. Once active, each move recomputes the
 * translation and calls onPanMove when pressure has not dropped too far. Up or cancel ends the pan
 * and resets. A true result from onPanMove replaces the down event, so later translations are
 * measured from that move.
 */
package solrivo.picmotion.data;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class PanGesture extends TouchGesture {
	/**
	 * Shared zero vector returned when the pointer count has changed; callers must not modify it,
	 * or every later read is affected.
	 */
	private static final PointF ZERO_POINT = new PointF();

	private final PanListener listener;

	private PointF previousCentroid;

	private PointF currentCentroid;

	private PointF translation = new PointF();    
	/**
	 * Adds up each translation, and reset does not clear it.
	 */
	private PointF totalTranslation = new PointF();    

	public PanGesture(Context context, PanListener listener) {
		super(context);  
		this.listener = listener;      
	}

	private PointF computeCentroid(MotionEvent event) {

		float xSum = 0;
		float ySum = 0;
		int pointerCount = event.getPointerCount();

		for (int i = 0; i < pointerCount; i++) {
			xSum += event.getX(i);
			ySum += event.getY(i);
		}

		float centroidX = xSum / pointerCount;
		float centroidY = ySum / pointerCount;

		return new PointF(centroidX, centroidY);
	}

	@Override
	protected void onIdleAction(int actionCode, MotionEvent event) {

		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			// Clears any earlier events before storing the new down event, so a new touch does not
			// measure from a stale one.
			reset();

			this.downEvent = MotionEvent.obtain(event);
			this.elapsedTime = 0;

			updateEvents(event);
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:    
			inGesture = listener.onPanStart(this);       
			break;

		case MotionEvent.ACTION_UP:
			break;
		}
	}

	public PointF getTranslation() {
		return translation;
	}

	@Override
	protected void onActiveAction(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:            
			break;
		case MotionEvent.ACTION_MOVE:            
			updateEvents(event);

			// Ratio of current to starting pressure; moves below 0.67 of the starting pressure
			// skip onPanMove.
			float timeDelta = this.pressure / this.startPressure;            

			if (timeDelta > 0.67f) {
				if (this.listener.onPanMove(this)) {
					// The old copy is recycled before it is replaced, because each obtain takes an
					// event that must be returned.
					this.downEvent.recycle();
					this.downEvent = MotionEvent.obtain(event);
				}
			}
			break;            

		case MotionEvent.ACTION_UP:            
		case MotionEvent.ACTION_CANCEL:            
			this.listener.onPanEnd(this);
			reset();            
			break;
		}
	}

	@Override
	protected void updateEvents(MotionEvent event) {
		super.updateEvents(event);

		MotionEvent downEvent = this.downEvent;

		currentCentroid = this.computeCentroid(event);
		previousCentroid = this.computeCentroid(downEvent);

		boolean pointerCountChanged = downEvent.getPointerCount() != event
				.getPointerCount();

		// Adding or lifting a pointer since the down event would jump the centroid, so the
		// translation is zero instead. Otherwise, a centroid going from (100,100) to (130,90)
		// gives (30,-10).
		this.translation = pointerCountChanged ? ZERO_POINT : new PointF(
				currentCentroid.x - previousCentroid.x, currentCentroid.y
				- previousCentroid.y);

		this.totalTranslation.x += this.translation.x;
		this.totalTranslation.y += this.translation.y;
	}
}
