/*
 * Shows a content view in its own window, added through the WindowManager and placed against an
 * anchor rectangle given in screen coordinates. show() sizes the content from the requested size
 * or from the free space beside the anchor, asks calculatePosition for its top-left corner, wraps
 * it in a PopupViewContainer and adds that container as a dimmed panel window. The container turns
 * back presses and touches outside the content into hide(). Setter values take effect on the next
 * show(). mPopupContainer is non-null exactly while the popup is shown.
 */
package solrivo.picmotion.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import solrivo.picmotion.cache.DeviceUtils;

public class WindowPopup {
	/**
	 * When passed as a width or height to setContentView, this makes that dimension span the
	 * screen minus the screen paddings, starting at the left or top padding, whatever the gravity.
	 * Its value differs from MATCH_PARENT (-1) and WRAP_CONTENT (-2).
	 */
	public static final int MATCH_SCREEN = -3;

	/**
	 * LEFT has no branch of its own in calculatePosition and falls to the default, which puts the
	 * content at the anchor's left edge plus the x offset.
	 */
	public static enum ANCHOR_HORIZONTAL_GAVITY {
		LEFT, RIGHT, CENTER, AUTO, PREFER_LEFT, PREFER_RIGHT
	}

	/**
	 * TOP has no branch of its own in calculatePosition and falls to the default, which puts the
	 * content at the anchor's top edge plus the y offset.
	 */
	public static enum ANCHOR_VERTICAL_GAVITY {
		TOP, BOTTOM, CENTER, AUTO, PREFER_TOP, PREFER_BOTTOM
	}

	/**
	 * CLIP_OUTSIDE keeps the computed position even if part of the content lands off screen.
	 * FIT_INSIDE shifts it back inside the padded screen area.
	 */
	public static enum OFFSCREEN_MODE {
		CLIP_OUTSIDE, FIT_INSIDE
	}

	private ANCHOR_HORIZONTAL_GAVITY mHGravity = ANCHOR_HORIZONTAL_GAVITY.AUTO;
	private ANCHOR_VERTICAL_GAVITY mVGravity = ANCHOR_VERTICAL_GAVITY.AUTO;
	private int mXOffset = 0;
	private int mYOffset = 0;
	/**
	 * These are pixel margins from the screen edges that sizing and placement treat as unusable.
	 */
	private int mSPLeft;
	private int mSPTop;
	private int mSPRight;
	private int mSPBottom;
	private OFFSCREEN_MODE mOffscreenMode = OFFSCREEN_MODE.CLIP_OUTSIDE;
	private boolean mFitScreenWidth = false;
	private boolean mFitScreenHeight = false;
	private boolean mWatchOutsideTouch = false;
	/**
	 * This holds a pixel size, WRAP_CONTENT, MATCH_PARENT or MATCH_SCREEN. Any value of zero or
	 * less other than MATCH_SCREEN makes show() measure against the free space next to the anchor.
	 */
	private int mInputContentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mInputContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private View mContentView;
	private float mDimAmount = 0.3f;
	private WindowManager mWm;
	private WindowManager.LayoutParams mWParams;

	protected Context mContext;
	protected Rect mAnchorViewRect;

	private View mPopupContainer;

	/**
	 * This is refreshed by each show() before calculatePosition reads it.
	 */
	private Point mScreenSize;

	/**
	 * Root view of the popup window: it holds the content and turns back presses and outside
	 * touches into hide().
	 */
	private class PopupViewContainer extends FrameLayout {

		public PopupViewContainer(Context context) {
			super(context);
			setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean handled = false;
			// Back is tracked from its first down, and only the matching up that was not canceled
			// closes the popup, so a press that began elsewhere does not close it.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (getKeyDispatcherState() == null) {
					handled = super.dispatchKeyEvent(event);
				} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					KeyEvent.DispatcherState state = getKeyDispatcherState();
					if (state != null) {
						state.startTracking(event, this);
					}
					handled = true;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					KeyEvent.DispatcherState state = getKeyDispatcherState();
					if (state != null && state.isTracking(event) && !event.isCanceled()) {
						hide();
						handled = true;
					} else {
						handled = super.dispatchKeyEvent(event);
					}
				} else {
					handled = super.dispatchKeyEvent(event);
				}
			} else {
				handled = super.dispatchKeyEvent(event);
			}

			return handled;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The interceptor sees every event first; returning true skips the container's own
			// handling, including the dismissal on outside touches.
			if (mTouchListener != null && mTouchListener.onTouch(this, ev))
				return true;

			return super.dispatchTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean handled = false;
			// The content bounds and the touch are both relative to the container, wherever the
			// window sits. Any down, inside or not, is consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int rx = (int)event.getX(), ry = (int)event.getY();
				Rect r = new Rect(mContentView.getLeft(), mContentView.getTop(), mContentView.getRight(),
						mContentView.getBottom());
				if (!r.contains(rx, ry)) {
					hide();
				}
				handled = true;
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				hide();
				handled = true;
			} else
				handled = super.onTouchEvent(event);
			return handled;
		}

		@Override
		public void sendAccessibilityEvent(int eventType) {
			// Accessibility events are sent from the content rather than from the empty container
			// around it.
			if (null != mContentView) {
				mContentView.sendAccessibilityEvent(eventType);
			} else {
				super.sendAccessibilityEvent(eventType);
			}
		}

	}

	public WindowPopup(Context context, Rect anchorRectOnScreen) {
		mContext = context;
		mAnchorViewRect = anchorRectOnScreen;

		init();
	}

	public void setHorizontalGravity(ANCHOR_HORIZONTAL_GAVITY gravity) {
		this.mHGravity = gravity;
	}

	public void setVerticalGravity(ANCHOR_VERTICAL_GAVITY gravity) {
		this.mVGravity = gravity;
	}

	public void setScreenPaddings(int left, int top, int right, int bottom) {
		mSPLeft = left;
		mSPTop = top;
		mSPRight = right;
		mSPBottom = bottom;
	}

	public void setXOffset(int xOffset) {
		this.mXOffset = xOffset;
	}

	public void setYOffset(int yOffset) {
		this.mYOffset = yOffset;
	}

	public void setOffscreenMode(OFFSCREEN_MODE offscreenMode) {
		this.mOffscreenMode = offscreenMode;
	}

	public boolean ismWatchOutsideTouch() {
		return mWatchOutsideTouch;
	}

	/**
	 * Set this property to false if your popup contains almost any kind of user
	 * controls, since a watching popup window is not focusable. When true, the
	 * window wraps the content and is placed at the popup position, so touches
	 * outside of it are reported to the popup.
	 */
	public void setmWatchOutsideTouch(boolean watchOutsideTouch) {
		this.mWatchOutsideTouch = watchOutsideTouch;
	}

	public Context getContext() {
		return mContext;
	}    

	private void init() {

	}

	/**
	 * show() calls this only while mAnchorViewRect is null; the body here is empty.
	 */
	protected void initAnchorRect() {

	}

	public Rect getAnchorRect() {
		return mAnchorViewRect;
	}

	/**
	 * Bounds are relative to the container. In the default mode the container fills the screen
	 * from 0,0, so they match screen position. The result is a new Rect on each call, and null
	 * before any content is set.
	 */
	public Rect getPopupRect() {
		return mContentView == null ? null : new Rect(mContentView.getLeft(), mContentView.getTop(),
				mContentView.getRight(), mContentView.getBottom());
	}

	public void setContentView(View contentView, int width, int height) {
		this.mContentView = contentView;
		mInputContentWidth = width;
		mInputContentHeight = height;
		mFitScreenWidth = (width == MATCH_SCREEN);
		mFitScreenHeight = (height == MATCH_SCREEN);
	}	

	/**
	 * When the view has no layout params it gets WRAP_CONTENT ones, but mInputContentWidth and
	 * mInputContentHeight keep whatever earlier calls left in them.
	 */
	public void setContentView(View contentView) {
		this.mContentView = contentView;
		ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
		if (layoutParams != null) {
			mInputContentWidth = layoutParams.width;
			mInputContentHeight = layoutParams.height;

			mFitScreenWidth = (mInputContentWidth == MATCH_SCREEN);
			mFitScreenHeight = (mInputContentHeight == MATCH_SCREEN);
		} else {
			contentView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT));
		}
	}

	public View getContentView() {
		return mContentView;
	}

	public void setDimAmount(float amount) {
		mDimAmount = amount;
	}

	/**
	 * Returns the content's top-left corner in screen pixels for the measured size, after any
	 * FIT_INSIDE shift. For right-aligned cases the offset moves the content leftward, so it
	 * always pushes inward from the anchor edge.
	 */
	private Point calculatePosition(int contentWidth, int contentHeight) {
		int x;
		if (this.mFitScreenWidth) {
			x = mSPLeft;
		} else if (mHGravity == ANCHOR_HORIZONTAL_GAVITY.CENTER) {
			x = mAnchorViewRect.left + (mAnchorViewRect.right - mAnchorViewRect.left) / 2 - contentWidth / 2;
			x += mXOffset;
		} else if (mHGravity == ANCHOR_HORIZONTAL_GAVITY.RIGHT) {
			x = mAnchorViewRect.right - contentWidth;
			x -= mXOffset;
		} else if (mHGravity == ANCHOR_HORIZONTAL_GAVITY.AUTO) {
			// The two sides are compared by room. Example: screen 1080, no paddings, anchor
			// 800..900 gives 900 to the left and 280 to the right, so the content is right-aligned
			// at 900 - contentWidth - mXOffset.
			boolean isRightSideBigger = (mAnchorViewRect.right - mSPLeft) <= (mScreenSize.x - mAnchorViewRect.left - mSPRight);
			if (isRightSideBigger) {
				x = mAnchorViewRect.left + mXOffset;
			} else {
				x = mAnchorViewRect.right - contentWidth - mXOffset;
			}
		} else if (mHGravity == ANCHOR_HORIZONTAL_GAVITY.PREFER_LEFT) {
			// Example: screen 1080, anchor 800..900, offset 0 and content 300: the room on the
			// right is 280, which is less than 300, so x = 900 - 300 = 600.
			int rightWidth = mScreenSize.x - mAnchorViewRect.left - mXOffset - mSPRight;
			if (rightWidth >= contentWidth) {
				x = mAnchorViewRect.left + mXOffset;
			} else {
				x = mAnchorViewRect.right - contentWidth - mXOffset;
			}
		} else if (mHGravity == ANCHOR_HORIZONTAL_GAVITY.PREFER_RIGHT) {
			int leftWidth = mAnchorViewRect.right - mXOffset - mSPLeft;
			if (leftWidth >= contentWidth) {
				x = mAnchorViewRect.right - contentWidth - mXOffset;
			} else {
				x = mAnchorViewRect.left + mXOffset;
			}
		} else {
			x = mAnchorViewRect.left + mXOffset;
		}

		int y;
		if (mFitScreenHeight) {
			y = mSPTop;
		} else if (mVGravity == ANCHOR_VERTICAL_GAVITY.CENTER) {
			y = mAnchorViewRect.top + (mAnchorViewRect.bottom - mAnchorViewRect.top) / 2 - contentHeight / 2;
			y += mYOffset;
		} else if (mVGravity == ANCHOR_VERTICAL_GAVITY.BOTTOM) {
			y = mAnchorViewRect.bottom - contentHeight - mYOffset;
		} else if (mVGravity == ANCHOR_VERTICAL_GAVITY.AUTO) {
			// This is the vertical twin of the AUTO case: the content opens downward from the
			// anchor top when the room below is at least the room above, and otherwise ends at the
			// anchor bottom.
			boolean isBelowSideBigger = (mAnchorViewRect.bottom - mSPTop) <= (mScreenSize.y - mAnchorViewRect.top - mSPBottom);
			if (isBelowSideBigger) {
				y = mAnchorViewRect.top + mYOffset;
			} else {
				y = mAnchorViewRect.bottom - contentHeight - mYOffset;
			}
		} else if (mVGravity == ANCHOR_VERTICAL_GAVITY.PREFER_TOP) {
			int belowHeight = mScreenSize.y - mAnchorViewRect.top - mYOffset - mSPBottom;
			if (contentHeight <= belowHeight) {
				y = mAnchorViewRect.top + mYOffset;
			} else {
				y = mAnchorViewRect.bottom - contentHeight - mYOffset;
			}
		} else if (mVGravity == ANCHOR_VERTICAL_GAVITY.PREFER_BOTTOM) {
			int aboveHeight = mAnchorViewRect.bottom - mYOffset - mSPTop;
			if (contentHeight <= aboveHeight) {
				y = mAnchorViewRect.bottom - contentHeight - mYOffset;
			} else {
				y = mAnchorViewRect.top + mYOffset;
			}
		} else {
			y = mAnchorViewRect.top + mYOffset;
		}

		// Only one edge is checked per axis. Example: padded area 0..1080, content 300 at x = 900
		// ends at 1200, so x becomes 780. Content wider than the area is pinned to the left
		// padding and can still overflow on the right.
		if (mOffscreenMode == OFFSCREEN_MODE.FIT_INSIDE) {
			if (x < mSPLeft) {
				x = mSPLeft;
			} else if (x + contentWidth > mScreenSize.x - mSPRight) {
				x = mScreenSize.x - mSPRight - contentWidth;
			}
			if (y < mSPTop) {
				y = mSPTop;
			} else if (y + contentHeight > mScreenSize.y - mSPBottom) {
				y = mScreenSize.y - mSPBottom - contentHeight;
			}
		}
		Point p = new Point(x, y);
		return p;
	}

	/**
	 * Override this method to do some modification on the params before showing
	 * popup window. It is called right before the window is added, so changes
	 * made here override the properties set by the popup.
	 */
	protected void overrideWindowParams(WindowManager wm, WindowManager.LayoutParams params) {

	}

	public void show() {
		int wspec, hspec;

		if (mAnchorViewRect == null)
			initAnchorRect();

		// hide(false) removes the old window without firing onHide, since the popup is being shown
		// again.
		if (isShown())
			hide(false);

		// With no content, the popup reports onHide and stays closed.
		if (mContentView == null) {
			if (null != mPopupListener) {
				mPopupListener.onHide(this);
			}
			return;
		}

		mScreenSize = DeviceUtils.getScreenSize(mContext);
		Point sp = mScreenSize;
		int cvw = mInputContentWidth;
		int cvh = mInputContentHeight;
		// Unsized content is measured against the space beside the anchor. RIGHT uses the room
		// left of the anchor's right edge, CENTER the padded screen width, LEFT the room right of
		// the anchor's left edge, and the rest the larger of the two. Example: screen 1080, anchor
		// 100..300, no paddings: max(300, 980) = 980, minus mXOffset.
		if (cvw <= 0 && !mFitScreenWidth) {
			int x = sp.x;
			int mw;
			if (mHGravity == ANCHOR_HORIZONTAL_GAVITY.RIGHT) {
				mw = mAnchorViewRect.right - mSPLeft;
			} else if (mHGravity == ANCHOR_HORIZONTAL_GAVITY.CENTER) {
				mw = sp.x - mSPLeft - mSPRight;
			} else if (mHGravity == ANCHOR_HORIZONTAL_GAVITY.LEFT) {
				mw = sp.x - mAnchorViewRect.left - mSPRight;
			} else {
				mw = Math.max(mAnchorViewRect.right - mSPLeft, sp.x - mAnchorViewRect.left - mSPRight);
			}
			mw -= mXOffset;
			// For WRAP_CONTENT the space is only a hint (UNSPECIFIED). For MATCH_PARENT the
			// content is measured to fill it exactly.
			if (cvw == ViewGroup.LayoutParams.WRAP_CONTENT) {
				wspec = View.MeasureSpec.makeMeasureSpec(mw, View.MeasureSpec.UNSPECIFIED);
			} else {
				wspec = View.MeasureSpec.makeMeasureSpec(mw, View.MeasureSpec.EXACTLY);
			}
		} else if (!mFitScreenWidth) {
			wspec = View.MeasureSpec.makeMeasureSpec(cvw, View.MeasureSpec.EXACTLY);
		} else {
			wspec = View.MeasureSpec.makeMeasureSpec(sp.x - mSPLeft - mSPRight, View.MeasureSpec.EXACTLY);
		}

		if (cvh <= 0 && !mFitScreenHeight) {
			int y = sp.y;
			int mh;
			if (mVGravity == ANCHOR_VERTICAL_GAVITY.BOTTOM) {
				mh = mAnchorViewRect.bottom - mSPTop;
			} else if (mVGravity == ANCHOR_VERTICAL_GAVITY.CENTER) {
				mh = sp.y - mSPTop - mSPBottom;
			} else if (mVGravity == ANCHOR_VERTICAL_GAVITY.TOP) {
				mh = sp.y - mAnchorViewRect.top - mSPBottom;
			} else {
				mh = Math.max(mAnchorViewRect.bottom - mSPTop, sp.y - mAnchorViewRect.top - mSPBottom);
			}
			mh -= mYOffset;
			if (cvh == ViewGroup.LayoutParams.WRAP_CONTENT) {
				hspec = View.MeasureSpec.makeMeasureSpec(mh, View.MeasureSpec.UNSPECIFIED);
			} else {
				hspec = View.MeasureSpec.makeMeasureSpec(mh, View.MeasureSpec.EXACTLY);
			}
		} else if (!mFitScreenHeight) {
			hspec = View.MeasureSpec.makeMeasureSpec(cvh, View.MeasureSpec.EXACTLY);
		} else {
			hspec = View.MeasureSpec.makeMeasureSpec(sp.y - mSPTop - mSPBottom, View.MeasureSpec.EXACTLY);
		}

		// Measuring has to come first, because the measured size feeds both calculatePosition and
		// the child's layout params.
		mContentView.measure(wspec, hspec);

		if (mWm == null) {
			final String name = Context.WINDOW_SERVICE;
			mWm = (WindowManager)mContext.getSystemService(name);
		}

		int contentWidth = mContentView.getMeasuredWidth();
		int contentHeight = mContentView.getMeasuredHeight();

		PopupViewContainer container = new PopupViewContainer(mContext);
		mPopupContainer = container;

		// A view can have only one parent, and on a re-show the content still sits in the
		// previous, detached container, so it is removed before being added to the new one.
		ViewGroup oldContainer = (ViewGroup)mContentView.getParent();
		if (oldContainer != null) {
			oldContainer.removeView(mContentView);
		}

		Point position = calculatePosition(contentWidth, contentHeight);

		// The child takes its exact measured size. In the default mode margins place it inside a
		// full-screen container. In watch mode the window itself is moved instead.
		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(contentWidth, contentHeight);
		if (!mWatchOutsideTouch) {
			childParams.topMargin = position.y;
			childParams.leftMargin = position.x;
		}
		container.addView(mContentView, childParams);

		// A full-screen window makes every touch reach the container, so a down outside the
		// content can hide the popup.
		int ww = mScreenSize.x;
		int wh = mScreenSize.y;
		if (mWatchOutsideTouch) {
			ww = WindowManager.LayoutParams.WRAP_CONTENT;
			wh = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		mWParams = new WindowManager.LayoutParams(ww, wh, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				PixelFormat.TRANSLUCENT);

		if (mWatchOutsideTouch) {
			// A non-focusable window receives no key events, so back does not close a watching
			// popup.
			mWParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}

		// With LEFT|TOP gravity, x and y count from the screen's top-left corner.
		mWParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWParams.dimAmount = mDimAmount;

		mWParams.x = 0;
		mWParams.y = 0;

		if (mWatchOutsideTouch) {
			mWParams.x = position.x;
			mWParams.y = position.y;
		}

		overrideWindowParams(mWm, mWParams);
		mWm.addView(container, mWParams);
		container.bringToFront();
		
		if (null != mPopupListener) {			
			// onShow waits for the content's first layout in the new window, then the listener
			// removes itself, so it fires once per show(). A listener set after show() gets no
			// onShow for that showing.
			mContentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight,
						int oldBottom) {					
					mPopupListener.onShow(WindowPopup.this);
					mContentView.removeOnLayoutChangeListener(this);
				}
			});
		}
	}

	/**
	 * This does nothing when the popup is not shown. Clearing mPopupContainer makes isShown()
	 * false and lets show() run cleanly again.
	 */
	private void hide(boolean callListener) {
		if (mPopupContainer != null) {
			mWm.removeView(mPopupContainer);
			mPopupContainer = null;
			if (callListener && null != mPopupListener) {
				mPopupListener.onHide(this);
			}
		}
	}

	public void hide() {
		hide(true);
	}

	public boolean isShown() {
		return mPopupContainer != null;
	}

	/**
	 * The container checks this before its own touch handling; it is null by default.
	 */
	View.OnTouchListener mTouchListener;

	public void setTouchInterceptor(View.OnTouchListener l) {
		mTouchListener = l;
	}

	// ---------------- Popup Listener -----------//

	public interface PopupListener {
		public void onShow(WindowPopup popup);
		public void onHide(WindowPopup popup);
	}

	PopupListener mPopupListener;

	public void setPopupListener(PopupListener listener) {
		mPopupListener = listener;
	}	
}
