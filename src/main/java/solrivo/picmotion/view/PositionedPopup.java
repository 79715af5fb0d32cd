/*
 * Shows a content view in its own window, placed against an anchor rectangle in screen coordinates
 * by one of several horizontal and vertical modes. show measures the content within the room its
 * mode allows, gets the top-left from computePosition, wraps the content in a PopupContainer and
 * adds that container through the WindowManager. A non-null containerView means the popup is
 * showing, and dismiss removes it and notifies the PopupListener. Subclasses can refresh the
 * anchor in updateAnchorRect and adjust window parameters in onPrepareLayout.
 */
package solrivo.picmotion.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import solrivo.picmotion.cache.DeviceUtils;

public class PositionedPopup {

	private WindowManager windowManager;
	private LayoutParams windowParams;
	private Point screenSize;

	View.OnTouchListener touchListener;
	PopupListener listener;
	private HorizontalPosition horizontalPosition = HorizontalPosition.AUTO;
	private VerticalPosition verticalPosition = VerticalPosition.AUTO;
	/**
	 * rightInset and bottomInset act as the left and top limits of the usable area, and
	 * rightMargin and bottomMargin as the right and bottom limits.
	 */
	private int rightMargin;
	private int bottomMargin;
	private int rightInset;
	private int bottomInset;
	private int horizontalMargin = 0;
	private int verticalMargin = 0;
	private ClipMode clipMode = ClipMode.CLIP_OUTSIDE;
	private boolean fillWidth = false;
	private boolean fillHeight = false;
	/**
	 * When true, the window wraps the content and moves to the computed point instead of covering
	 * the screen.
	 */
	private boolean fullScreen = false;
	private int contentWidth = LayoutParams.WRAP_CONTENT;
	private int contentHeight = LayoutParams.WRAP_CONTENT;
	private float dimAmount = 0.3f;
	private View containerView;
	View contentView;
	/**
	 * Screen rectangle the popup is placed against; if it is null, show asks updateAnchorRect for
	 * it.
	 */
	protected Rect anchorRect;	
	protected Context context;

	public PositionedPopup(Context context, Rect anchorRect) {
		this.context = context;
		this.anchorRect = anchorRect;
		init();
	}

	/**
	 * Returns the top-left corner for content of the given measured size, choosing x and y on
	 * their own and then clamping to the usable area under FIT_INSIDE.
	 */
	private Point computePosition(int contentWidth, int contentHeight) {
		int x;
		int y;

		// calculate x position
		if (fillWidth)
			x = rightInset;
		else if (horizontalPosition == HorizontalPosition.CENTER)
			x = anchorRect.left + (anchorRect.right - anchorRect.left) / 2 - contentWidth / 2 + horizontalMargin;
		else if (horizontalPosition == HorizontalPosition.RIGHT)
			x = anchorRect.right - contentWidth - horizontalMargin;
		else if (horizontalPosition == HorizontalPosition.AUTO) {
			// AUTO grows toward the larger side: with zero insets and margins on a 1080 px screen,
			// an anchor from 100 to 300 gives 300 <= 980, so the content's left edge meets the
			// anchor's left edge.
			boolean rightLeftAligned= (anchorRect.right - rightInset) <= (screenSize.x - anchorRect.left - rightMargin);

			if (rightLeftAligned)
				x = anchorRect.left + horizontalMargin;
			else
				x = anchorRect.right - contentWidth - horizontalMargin;
		} else if (horizontalPosition == HorizontalPosition.PREFER_LEFT) {
			// Left edges align when the content fits between the anchor's left edge plus margin
			// and the right limit; otherwise right edges align.
			boolean leftAlign = screenSize.x - anchorRect.left - horizontalMargin - rightMargin >= contentWidth;

			if (leftAlign)
				x = anchorRect.left + horizontalMargin;
			else
				x = anchorRect.right - contentWidth - horizontalMargin;

		} else if (horizontalPosition == HorizontalPosition.PREFER_RIGHT) {
			// Right edges align when the content fits between the left limit and the anchor's
			// right edge minus margin; otherwise left edges align.
			boolean rightAlign = anchorRect.right - horizontalMargin - rightInset >= contentWidth;

			if (rightAlign)
				x = anchorRect.right - contentWidth - horizontalMargin;
			else
				x = anchorRect.left + horizontalMargin;
		} else {
			x = anchorRect.left + horizontalMargin;
		}

		// calculate y position
		if (fillHeight)
			y = bottomInset;
		else if (verticalPosition == VerticalPosition.CENTER)
			y = anchorRect.top + (anchorRect.bottom - anchorRect.top) / 2 - contentHeight / 2 + verticalMargin;
		else if (verticalPosition == VerticalPosition.BOTTOM)
			y = anchorRect.bottom - contentHeight - verticalMargin;
		else if (verticalPosition == VerticalPosition.AUTO) {
			// Same test as horizontal AUTO: top edges align when the room below the anchor's top
			// is at least the room above its bottom.
			boolean topAligned = ((anchorRect.bottom - bottomInset) <= (screenSize.y - anchorRect.top - bottomMargin));

			if (topAligned)
				y = anchorRect.top + verticalMargin;
			else
				y = anchorRect.bottom - contentHeight - verticalMargin;
		} else if (verticalPosition == VerticalPosition.PREFER_TOP) {
			boolean topAlign = contentHeight <= screenSize.y - anchorRect.top - verticalMargin - bottomMargin;

			if (topAlign)
				y = anchorRect.top + verticalMargin;
			else
				y = anchorRect.bottom - contentHeight - verticalMargin;
		} else if (verticalPosition == VerticalPosition.PREFER_BOTTOM) {
			boolean bottomAlign = contentHeight <= anchorRect.bottom - verticalMargin - bottomInset;

			if (bottomAlign)
				y = anchorRect.bottom - contentHeight - verticalMargin;
			else
				y = anchorRect.top + verticalMargin;
		} else {
			y = anchorRect.top + verticalMargin;
		}
		
		// if must stay in screen
		if (clipMode == ClipMode.FIT_INSIDE) {
			// A position before a limit snaps to that limit, and one running past the far limit
			// moves so the content ends at the screen's full width or height.
			int minX = rightInset;
			int maxX = screenSize.x - rightMargin;
			int minY = bottomInset;
			int maxY = screenSize.y - bottomMargin;
			
			// left or right as margin
			if (x < minX) {
				x = minX;
			} else if (x + contentWidth > maxX) {
				x = screenSize.x - contentWidth;
			}
			// top or bottom as margin
			if (y < minY) {
				y = minY; 
			} else if (y + contentHeight > maxY)
				y = screenSize.y - contentHeight;
		}

		return new Point(x, y);
	}

	/**
	 * notify is false when show replaces a visible window, so the listener hears onDismiss only on
	 * a real dismissal.
	 */
	private void removeContainer(boolean notify) {
		if (containerView != null) {
			windowManager.removeView(containerView);
			containerView = null;
			if(notify && listener !=null)
				listener.onDismiss(this);
		}
	}

	private void init() {
	}
	public void dismiss() {
		removeContainer(true);
	}

	public void setVerticalMargin(int value) {
		verticalMargin = value;
	}

	/**
	 * Size settings come from the view's layout params here only. A size of -3 turns on filling
	 * for that axis, and a view without params gets WRAP_CONTENT.
	 */
	public void setContentView(View view) {
		contentView = view;
		ViewGroup.LayoutParams contentViewParams = view.getLayoutParams();

		if (contentViewParams != null) {
			contentWidth = contentViewParams.width;
			contentHeight = contentViewParams.height;
			fillWidth = contentWidth == -3;
			fillHeight = contentHeight == -3;
		} else {
			contentView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}
	protected void onPrepareLayout(WindowManager windowManager,
            LayoutParams windowParams) {
	}
	public void setHorizontalPosition(HorizontalPosition value) {
		horizontalPosition = value;
	}
	public void setVerticalPosition(VerticalPosition value) {
		verticalPosition = value;
	}

	protected void updateAnchorRect(){}
	/**
	 * Order matters: the anchor rectangle must exist before measuring, an old window goes before a
	 * new one is added, and the content leaves any earlier parent.
	 */
	public void show() {
		if (anchorRect == null) {
			updateAnchorRect();
		}
		if (isShowing())
			removeContainer(false);
		// With no content nothing is shown, but the listener still gets onDismiss.
		if (contentView == null)
		{
			if (listener != null) {
				listener.onDismiss(this);
			}
			return;
		}
		screenSize = DeviceUtils.getScreenSize(context);
		Point size = screenSize;
		int contentViewWidth = contentWidth;
		int contentViewHeight = contentHeight;
		int windowContentWidth;
		int windowContentHeight;

		if (contentViewWidth > 0 || fillWidth) {
			windowContentWidth = (fillWidth) ?
					MeasureSpec.makeMeasureSpec(size.x - rightInset - rightMargin, MeasureSpec.EXACTLY) :
						MeasureSpec.makeMeasureSpec(contentViewWidth, MeasureSpec.EXACTLY);
		} else {
			int availableWidth;

			// RIGHT grows left from the anchor's right edge, CENTER uses the full usable width,
			// LEFT grows right from the anchor's left edge, and other modes take the larger room.
			// With zero insets and margins, a 1080 px screen and an anchor from 100 to 700, that
			// gives max(700, 980) = 980.
			if (horizontalPosition == HorizontalPosition.RIGHT)
				availableWidth = anchorRect.right - rightInset;
			else if (horizontalPosition == HorizontalPosition.CENTER)
				availableWidth = size.x - rightInset - rightMargin;
			else if (horizontalPosition == HorizontalPosition.LEFT)
				availableWidth = size.x - anchorRect.left - rightMargin;
			else
				availableWidth = Math.max(anchorRect.right - rightInset,
						size.x - anchorRect.left - rightMargin);
			availableWidth -= horizontalMargin;
			// WRAP_CONTENT passes the room as an UNSPECIFIED hint, while other negative sizes such
			// as MATCH_PARENT fill it EXACTLY.
			windowContentWidth = (contentViewWidth == LayoutParams.WRAP_CONTENT) ?
					MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.UNSPECIFIED) :
						MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
		}

		if (contentViewHeight > 0 || fillHeight) {
			windowContentHeight = (fillHeight) ?
					MeasureSpec.makeMeasureSpec(size.y - bottomInset - bottomMargin, MeasureSpec.EXACTLY) :
						MeasureSpec.makeMeasureSpec(contentViewHeight, MeasureSpec.EXACTLY);
		} else {
			int availableHeight;

			if (verticalPosition == VerticalPosition.BOTTOM)
				availableHeight = anchorRect.bottom - bottomInset;
			else if (verticalPosition == VerticalPosition.CENTER)
				availableHeight = size.y - bottomInset - bottomMargin;
			else if (verticalPosition == VerticalPosition.TOP)
				availableHeight =  size.y - anchorRect.top - bottomMargin;
			else
				availableHeight = Math.max(anchorRect.bottom - bottomInset,
						size.y - anchorRect.top - bottomMargin);
			availableHeight -= verticalMargin;
			windowContentHeight = (contentViewHeight == LayoutParams.WRAP_CONTENT) ?
					MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED) :
						MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
		}

		contentView.measure(windowContentWidth, windowContentHeight);

		if (windowManager == null)
			windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
		int measuredWidth = contentView.getMeasuredWidth();
		int measuredHeight = contentView.getMeasuredHeight();
		PopupContainer container = new PopupContainer(this, context);
		ViewGroup parent;

		containerView = container;
		// A view can have only one parent, so content from an earlier show is detached first.
		parent = (ViewGroup) contentView.getParent();
		if (parent != null)
			parent.removeView(contentView);

		Point p = computePosition(measuredWidth, measuredHeight);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				measuredWidth, measuredHeight
				);

		// Outside full-screen mode the window covers the screen from 0,0, and the margins place
		// the content within it.
		if (!fullScreen) {
			containerParams.topMargin = p.y;
			containerParams.leftMargin = p.x;
		}
		container.addView(contentView, containerParams);

		int w = (fullScreen) ? LayoutParams.WRAP_CONTENT : screenSize.x;
		int h = (fullScreen) ? LayoutParams.WRAP_CONTENT : screenSize.y;

		windowParams = new LayoutParams(
				w, h,
				LayoutParams.TYPE_APPLICATION_PANEL,
				LayoutParams.FLAG_DIM_BEHIND | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_FULLSCREEN,
				PixelFormat.TRANSLUCENT);
		// Full-screen windows take no focus and receive ACTION_OUTSIDE for touches beyond them,
		// which PopupContainer turns into dismiss.
		if (fullScreen)
			windowParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.dimAmount = dimAmount;
		windowParams.x =  0;
		windowParams.y =  0;
		if (fullScreen) {
			windowParams.x = p.x;
			windowParams.y = p.y;
		}
		onPrepareLayout(windowManager, windowParams);

		windowManager.addView(container, windowParams);
		container.bringToFront();
		// onShow runs from the content's layout callback, so it comes after the window has laid
		// the content out, and again on later layouts.
		if (listener != null) {
			contentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					listener.onShow(PositionedPopup.this);
				}
			});
		}
	}
	public boolean isShowing() {
		return containerView != null;
	}

}
