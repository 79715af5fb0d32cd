/*
 * Base for two-finger gestures that tracks how far apart the first two pointers are and whether
 * either finger lies near a screen border. updateEvents compares the pointers of the event kept in
 * downEvent with those of the current event and stores both separations for subclasses.
 * isEdgeTouch maps both pointers to raw screen coordinates and tests them against a margin taken
 * from the system edge slop. Subclasses supply the idle and active handling.
 */
package solrivo.picmotion.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class EdgeAwareTwoPointerGesture extends TouchGesture {

    /**
     * Edge margin in pixels, scaled for display density by ViewConfiguration and read once in the
     * constructor.
     */
    private final float edgeSlop;

    /**
     * Recomputed from the current display size on every isEdgeTouch call, as are maxY.
     */
    private float maxX;

    private float maxY;

    /**
     * Separation of pointer 1 from pointer 0 in downEvent, positive when pointer 1 lies right of
     * pointer 0.
     */
    protected float prevSpanX;

    protected float prevSpanY;

    /**
     * The same separation for the current event; comparing it with prevSpanX and prevSpanY gives
     * the change since downEvent.
     */
    protected float spanX;

    protected float spanY;

    private float lastFocusX;

    private float lastFocusY;

    public EdgeAwareTwoPointerGesture(Context context) {
        super(context);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        edgeSlop = viewConfiguration.getScaledEdgeSlop();
    }

    @Override
    protected abstract void onIdleAction(int gestureEvent, MotionEvent event);

    @Override
    protected abstract void onActiveAction(int gestureEvent, MotionEvent event);

    /**
     * Converts a view-local x to screen x by removing the gap between the event's local and raw x.
     * For example, getX 100 and getRawX 300 give an offset of -200, so a pointer at local 150 maps
     * to 350. An index past the pointer count yields 0.
     */
    protected static float getPointerOffsetX(MotionEvent event, int pointerIndex) {
        float offsetX = event.getX() - event.getRawX();
        if (pointerIndex < event.getPointerCount()) {
            return event.getX(pointerIndex) - offsetX;
        }
        return 0.0f;
    }

    protected static float getPointerOffsetY(MotionEvent event, int pointerIndex) {
        float offsetY = event.getY() - event.getRawY();
        if (pointerIndex < event.getPointerCount()) {
            return event.getY(pointerIndex) - offsetY;
        }
        return 0.0f;
    }


    @Override
    protected void updateEvents(MotionEvent event) {
        super.updateEvents(event);

        final MotionEvent prevEvent = downEvent;

        lastFocusX = -1.0f;
        lastFocusY = -1.0f;
        // Both events must hold at least two pointers, because index 1 is read without a check.
        float lastX =  prevEvent.getX(0);
        float lastY = prevEvent.getY(0);
        float beforeLastX  = prevEvent.getX(1);
        float beforeLastY  = prevEvent.getY(1);
        prevSpanX = beforeLastX - lastX;
        prevSpanY = beforeLastY - lastY;
        float currLastX  = event.getX(0);
        float currLastY = event.getY(0);
        float currBeforeLastX  = event.getX(1);
        float currBeforeLastY  = event.getY(1);
        spanX = currBeforeLastX - currLastX;
        spanY = currBeforeLastY - currLastY;
    }

    protected boolean isEdgeTouch(MotionEvent event) {
        DisplayMetrics windowMetrics = context.getResources().getDisplayMetrics();
        // Right and bottom limits: with width 1080 and slop 24, x above 1056 counts as the right
        // edge.
        maxX = windowMetrics.widthPixels - edgeSlop;
        maxY = windowMetrics.heightPixels - edgeSlop;

        final float edgeSlopCached = edgeSlop;
        final float maxXCached = maxX;
        final float maxYCached = maxY;

        float px0 = event.getRawX();
        float py0 = event.getRawY();
        // A missing second pointer comes back as 0, which is below any nonzero slop, so it counts
        // as an edge touch.
        float px1 = getPointerOffsetX(event, 1);
        float py1 = getPointerOffsetY(event, 1);
        boolean pt0Edge = px0 < edgeSlopCached || py0 < edgeSlopCached || px0 > maxXCached
                || py0 > maxYCached;
        boolean pt1Edge = px1 < edgeSlopCached || py1 < edgeSlopCached || px1 > maxXCached
                || py1 > maxYCached;

        boolean edgeTouched = pt0Edge || pt1Edge;
        return edgeTouched;
    }
}
