/*
 * Turns two-finger touch events into a rotation gesture, built on the state inherited from
 * TwoFingerGestureDetector. Before a gesture runs, handleStartProgressEvent records where both
 * pointers first were and compares the angle of the line between them then and now. Once that
 * angle has moved past MIN_RAD_TO_ACTIVATE_ROTATION and the touch is not sloppy, onRotateBegin
 * decides whether the gesture starts. While it runs, handleInProgressEvent passes moves to
 * onRotate and ends the gesture on pointer up or cancel, and listeners read
 * getRotationDegreesDelta.
 */
package solrivo.picmotion.data;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class RotateGestureDetector extends TwoFingerGestureDetector {
    public interface OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector);
        public boolean onRotateBegin(RotateGestureDetector detector);
        public void onRotateEnd(RotateGestureDetector detector);
    }
    
    /**
     * Accepts every begin but returns false from onRotate, so this listener never makes the
     * detector replace its previous event.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
			return false;
        }
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }
        public void onRotateEnd(RotateGestureDetector detector) {}   
    }
    
    /**
     * 0.2617 radians is about 15 degrees.
     */
    private static final float MIN_RAD_TO_ACTIVATE_ROTATION = 0.2617f;
    
    /**
     * Reference pointer positions, recorded on the first event seen and cleared on up, on pointer
     * up and on reset, so each new touch measures from fresh positions.
     */
    private PointF mFirstDown2 = null;
    private PointF mFirstDown1 = null;
    
    private final OnRotateGestureListener mListener;
    
    private PointF mCenterPoint;
    private boolean mSloppyGesture;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        super(context);
        mListener = listener;
    }
    
    @Override
    protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
        float deltaRad = 0;
        if (mFirstDown1 == null) {
        	mFirstDown1 = new PointF();
            mFirstDown1.y = event.getY();
            mFirstDown1.x = event.getX();
		}
        if (event.getPointerCount() > 1) {
            if (mFirstDown2 == null) {
            	mFirstDown2 = new PointF();
                mFirstDown2.y = event.getY(1);
                mFirstDown2.x = event.getX(1);
                
                
			}
            float cX1 = event.getX();
            float cY1 = event.getY();
            
            float cX2 = event.getX(1);
            float cY2 = event.getY(1);
            
            // Absolute differences fold the line's angle into the range 0 to π/2 from the
            // horizontal, whichever way the line points. Example: a first line at 10 degrees that
            // is now at 30 gives about 0.349 rad, above the threshold, while lines at 80 and 100
            // degrees both fold to 80 and show no change.
            double rad1 = Math.atan2(Math.abs(mFirstDown2.y - mFirstDown1.y), Math.abs(mFirstDown2.x - mFirstDown1.x));
            double rad2 = Math.atan2(Math.abs(cY2 - cY1), Math.abs(cX2 - cX1));
            
            //tan = oppo/adj;
            deltaRad = (float) Math.abs(rad1 - rad2);
		}
        
        switch (actionCode) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // resetState also clears both reference points, so the next event records them again
            // from the current positions.
            resetState(); // In case we missed an UP/CANCEL event
            
            mPrevEvent = MotionEvent.obtain(event);
            mTimeDelta = 0;
            
            updateStateByEvent(event);
            
            // See if we have moved enough since the down gesture
            // to start the rotation
            mSloppyGesture = isSloppyGesture(event);
            
            if (!mSloppyGesture && deltaRad > MIN_RAD_TO_ACTIVATE_ROTATION) {
                // Start the rotate gesture
                
                mGestureInProgress = mListener.onRotateBegin(this);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            mSloppyGesture = isSloppyGesture(event);
            if (!mSloppyGesture) {
                if (!mGestureInProgress && deltaRad > MIN_RAD_TO_ACTIVATE_ROTATION) {
                    mGestureInProgress = mListener.onRotateBegin(this);
                }
            }

            break;
            
        case MotionEvent.ACTION_UP:
        	mFirstDown1 = null;
        	mFirstDown2 = null;
            break;

        case MotionEvent.ACTION_POINTER_UP:
        	mFirstDown1 = null;
        	mFirstDown2 = null;
            if (!mSloppyGesture) {
            }
            break;
        }
    }
    
    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
        case MotionEvent.ACTION_POINTER_UP:
            updateStateByEvent(event);
            
            if (!mSloppyGesture) {
                mListener.onRotateEnd(this);
            }
            resetState();
            break;

        case MotionEvent.ACTION_CANCEL:
            if (!mSloppyGesture) {
                mListener.onRotateEnd(this);
            }
            resetState();
            break;

        case MotionEvent.ACTION_MOVE:
            updateStateByEvent(event);

            // Only accept the event if our relative pressure is within
            // a certain limit - this can help filter shaky data as a
            // finger is lifted.
            if (mCurrPressure / mPrevPressure > 0.67f) {
                
                final boolean updatePrevious = mListener.onRotate(this);
                
                // A true return recycles the kept previous event and replaces it with a copy of
                // this one; false keeps the older one.
                if (updatePrevious) {
                    mPrevEvent.recycle();
                    mPrevEvent = MotionEvent.obtain(event);
                }
            }
            break;
        }
    }
    
    @Override
    protected void resetState() {
        super.resetState();
        
        mSloppyGesture = false;
        mFirstDown1 = null;
    	mFirstDown2 = null;
    }
    
    public float getRotationDegreesDelta() {
        // Previous angle minus current angle, each taken by atan2 of the finger-to-finger
        // difference and then converted to degrees. Example: a difference turning from (1, 0) to
        // (0, 1) gives 0 - π/2, which is -90 degrees.
        double diffRadians = Math.atan2(mPrevFingerDiffY, mPrevFingerDiffX) - 
                Math.atan2(mCurrFingerDiffY, mCurrFingerDiffX);
        return (float) (diffRadians * 180 / Math.PI);
    }
}
