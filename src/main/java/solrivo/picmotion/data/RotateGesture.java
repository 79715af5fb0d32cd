/*
 * Detects a two-finger rotation. While idle, it records the first and second pointer positions it
 * sees and compares the line between them with the current line. When that angle exceeds 0.2617
 * radians and the touch is not an edge touch, the listener decides whether rotation starts. Once
 * active, each move updates the spans and calls onRotateMove unless pressure has dropped too far.
 * A pointer lift or a cancel ends the rotation and resets. getRotationDegrees turns the change
 * between the previous and current spans into degrees.
 */
package solrivo.picmotion.data;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class RotateGesture extends EdgeAwareTwoPointerGesture {

	private final RotateListener listener;
	private boolean pastSlop;
	private PointF secondStart = null;
	private PointF firstStart = null;
	
	public RotateGesture(Context context, RotateListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void reset() {
		super.reset();
		this.pastSlop = false;
		this.firstStart = null;
		this.secondStart = null;
	}

	@Override
	protected void onIdleAction(int actionCode, MotionEvent event) {
		float ta = 0;
		if (firstStart == null){			
			firstStart = new PointF();
			firstStart.y=event.getY();
			firstStart.x=event.getX();
		}
		if (event.getPointerCount()>1){
			if (secondStart == null){
				secondStart = new PointF();
				secondStart.y=event.getY(1);
				secondStart.x=event.getX(1);
			}
			float x1 = event.getX();
			float y1 = event.getY();
			float x2 = event.getX(1);
			float y2 = event.getY(1);
			// The absolute differences fold each line into the first quadrant, so ta lies between
			// 0 and pi/2 and ignores direction: a horizontal start line and a current line at 45
			// degrees give pi/4.
			ta = (float) Math.abs( Math.atan2(Math.abs(secondStart.y-firstStart.y),Math.abs(secondStart.x-firstStart.x))- Math.atan2(Math.abs(y2-y1), Math.abs(x2-x1)));
		}
		

		switch (actionCode) {
		case MotionEvent.ACTION_POINTER_DOWN:		
			reset();

			this.downEvent = MotionEvent.obtain(event);
			this.elapsedTime = 0;

			updateEvents(event);

			// An edge touch sets pastSlop, which blocks the start here and later suppresses
			// onRotateEnd.
			this.pastSlop = this.isEdgeTouch(event);

			if (!this.pastSlop) {					
				if (ta > 0.2617f) {
					this.inGesture = this.listener.onRotateStart(this);
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			this.pastSlop = this.isEdgeTouch(event);

			if (!this.pastSlop && !this.inGesture) {				
				if (ta > 0.2617f) {
					this.inGesture = this.listener.onRotateStart(this);
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// Clears the anchors so the next touch sequence records new start points.
			firstStart = null;
			secondStart = null;
			break;
			
		case MotionEvent.ACTION_POINTER_UP:			
			firstStart = null;
			secondStart = null;
			if (!this.pastSlop){	
				
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
	}

	/**
	 * @return The rotation delta in degrees
	 */
	public float getRotationDegrees() {		
		// Previous span angle minus current span angle in radians, then converted to degrees: 0.5
		// radians gives about 28.6.
		double deltaRadians = Math.atan2(prevSpanY, prevSpanX) - Math.atan2(spanY, spanX);		
		return (float) (deltaRadians * 180.0 / Math.PI);
	}

	@Override
	protected void onActiveAction(int actionCode, MotionEvent event) {
		switch (actionCode) {
		case MotionEvent.ACTION_MOVE:				
			updateEvents(event);

			float timeDelta = this.pressure / this.startPressure;            

			// Same pressure rule as the pan: below 0.67 of the starting pressure, onRotateMove is
			// not called.
			if (timeDelta > 0.67f) {
				if (this.listener.onRotateMove(this)) {
					this.downEvent.recycle();
					this.downEvent = MotionEvent.obtain(event);
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if (!this.pastSlop) {
				this.listener.onRotateEnd(this);				
			} 
			this.reset();

			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Updates once more so onRotateEnd sees the final span.
			this.updateEvents(event);

			if (!this.pastSlop) {
				this.listener.onRotateEnd(this);
			}             

			this.reset();

			break;
		}
	}
}
