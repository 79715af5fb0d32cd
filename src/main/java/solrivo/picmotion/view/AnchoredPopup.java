package solrivo.picmotion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

/**
 * Popup attached to a view.
 */
public class AnchoredPopup extends PositionedPopup {

	LayoutListener layoutListener = new LayoutListener(this);
	protected View anchor;

	/**
	 * Creates a new popup anchored to the given view.
	 * @param context App context
	 * @param anchor Anchor view
	 */
	public AnchoredPopup(Context context, View anchor) {
		super(context, null);
		this.context = context;
		this.anchor = anchor;
		// Keeps anchorRect current on every layout of the anchor. The listener is removed again in
		// dismiss.
		this.anchor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	/**
	 * Dismisses and destroys this popup.
	 */
	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public void dismiss() {
		// removeOnGlobalLayoutListener exists only from Jelly Bean on. Older versions use the
		// deprecated name.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			//noinspection deprecation
			anchor.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		} else {
			anchor.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		}
		layoutListener = null;
		super.dismiss();
	}
	@Override
	protected void updateAnchorRect() {
		// Anchor bounds in screen coordinates, matching the window positions used by
		// PositionedPopup.
		int[] loc = new int[2];
		this.anchor.getLocationOnScreen(loc);
		this.anchorRect = new Rect(
				loc[0],
				loc[1],
				loc[0] + this.anchor.getWidth(),
				loc[1] + this.anchor.getHeight());
	}
	@Override
	public void show() {
		// An anchor that is not laid out yet has width 0. Showing is deferred to the next global
		// layout.
		if( anchor.getWidth() <= 0 )
			layoutListener.pendingAction = new ShowOnLayoutRunnable(this);
		else 
			super.show();	
	}

}
