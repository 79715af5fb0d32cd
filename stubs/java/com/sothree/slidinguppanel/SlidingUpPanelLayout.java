package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding-up panel library at the API the app calls (the versions served on a
 * registry have another API). Its first child is the main content, its second the panel, which
 * it shows at the bottom when expanded and hides when collapsed. Swiping is not offered.
 */
public class SlidingUpPanelLayout extends FrameLayout {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		default void onPanelAnchored(View panel) {
		}

		default void onPanelHidden(View panel) {
		}
	}

	private PanelSlideListener listener;
	private boolean expanded;

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getPanel() != null)
			getPanel().setVisibility(GONE);
	}

	/** The children that a swipe would leave alone; without swiping there is nothing to do. */
	public void setNoSwipeChild(int first, int second, int third) {
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	/** Collapses the panel. */
	public void collapsePanel() {
		slide(false);
	}

	/** Expands the panel. */
	public void expandPanel() {
		slide(true);
	}

	/** Whether the panel is expanded. */
	public boolean isPanelExpanded() {
		return expanded;
	}

	public void hide() {
		expanded = false;
		if (getPanel() != null)
			getPanel().setVisibility(GONE);
		if (listener != null)
			listener.onPanelHidden(getPanel());
	}

	private void slide(boolean expand) {
		View panel = getPanel();
		if (panel == null || expanded == expand)
			return;
		expanded = expand;
		panel.setVisibility(expand ? VISIBLE : GONE);
		if (listener != null) {
			// There is one slide call at the end offset, with no animation; the library reports
			// the offset repeatedly as the panel moves.
			listener.onPanelSlide(panel, expand ? 1f : 0f);
			if (expand)
				listener.onPanelExpanded(panel);
			else
				listener.onPanelCollapsed(panel);
		}
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}
}
