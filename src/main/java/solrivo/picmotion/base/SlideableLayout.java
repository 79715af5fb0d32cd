package solrivo.picmotion.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Our main container view for the main view container.
 * This specialized ViewGroup is able to host another view that it will show in the position
 * given by its xFraction property. When xFraction is 0.0, the child view will be all the way to the left.
 * When xFraction is 1.0, the child view will all the way to the right, and when it is in between, part of the child
 * will be hidden, giving a pseudo-slide effect.
 */
public class SlideableLayout extends FrameLayout {
	
	public SlideableLayout(Context context) {
		super(context);
		
		// Fills its parent, so its width is the distance xFraction is measured against.
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
    
    public float getXFraction() {
        final int width = getWidth();
        // Before layout the width is 0, so this returns 0 instead of dividing by zero.
        return (width == 0) ? 0 : getTranslationX() / width;
    }
    
    /**
     * Width 400 and xFraction 0.5 give translationX 200; before layout any fraction gives 0.
     */
    public void setXFraction(final float xFraction) {
        final int width = getWidth();
        setTranslationX(width * xFraction);
    }
}
