/*
 * Animates a view's layout width and height from a start size to an end size over 500 ms. On each
 * frame it rewrites the view's LinearLayout params and requests a layout. The view is held weakly,
 * so frames after it has been collected do nothing.
 */
package solrivo.picmotion.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

class SizeAnimation extends Animation {
    private float endHeight;
    private float endWidth;
    private float startHeight;
    private float startWidth;
    private WeakReference<View> targetView;

    public SizeAnimation(final View view, final float endWidth, final float endHeight) {
        // Starts from the measured size, so a view that has not been measured yet animates from 0
        // by 0.
        this(view, view.getMeasuredWidth(), view.getMeasuredHeight(), endWidth, endHeight);
    }

    public SizeAnimation(final View view, final float startWidth, final float startHeight,
                         final float endWidth, final float endHeight) {
        this.endHeight = endHeight;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.startWidth = startWidth;
        this.targetView = new WeakReference<View>(view);
        setDuration(500);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final View view = this.targetView.get();
        if (view != null) {
            // For example, a start of 100, an end of 300 and an interpolated time of 0.25 give 100
            // + 200 * 0.25 = 150.
            final float delta = (this.endHeight - this.startHeight) * interpolatedTime;
            final float height = this.startHeight + delta;
            final float widthDelta = (this.endWidth - this.startWidth) * interpolatedTime;
            final float width = this.startWidth + widthDelta;
            // The view's params must be LinearLayout params, or this cast throws
            // ClassCastException. With null params only the layout request happens.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (params != null) {
                // Casting to int drops the fraction, so 150.9 becomes 150.
                params.height = (int) height;
                params.width = (int) width;
            }
            view.requestLayout();
        }
    }
}
