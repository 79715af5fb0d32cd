/*
 * Lets the user drag a gallery item to reorder it or drop it on a recycle bin to remove it. While
 * the dragging flag is on, onTouchEvent takes the child under the finger on the first down or
 * move, and startDrag floats a bitmap copy of it in a window added through the WindowManager.
 * moveDrag then follows the finger: it schedules an edge scroll, highlights the bin, or after a
 * 600 ms hold calls reorderPositions to slide neighbours with animations. On up or cancel, drop
 * removes the item if it is over the bin, ends the drag with stopDrag and refreshes the
 * SortableAdapter that setAdapter requires.
 */
package solrivo.picmotion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.log.Logger;

public class DragDropGallery extends Gallery
{
	Bitmap dragBitmap;
	GalleryCallback dragDropListener;
	OrderChangeListener positionChangeListener;
	/**
	 * Adapter position of the dragged item; -1 when no drag is under way, and stopDrag puts it
	 * back to -1.
	 */
	int dragPosition = -1;	
	Handler handler = new Handler();
	boolean dragging = false;
	private int pressedPosition = -1;
	private boolean reordering = false;
	/**
	 * The gallery's on-screen rectangle, refreshed in onLayout, used by isOverRecycleBin when no
	 * bin view is set.
	 */
	private int galleryLeft;
	private int galleryTop;
	private int galleryRight;
	private int galleryBottom;
	/**
	 * An x at or below scrollLeftBound, or at or above scrollRightBound, in gallery coordinates,
	 * starts an edge scroll.
	 */
	private int scrollLeftBound;
	private int scrollRightBound;
	private WindowManager windowManager;
	private View recycleBinView = null;
	private WindowManager.LayoutParams dragLayoutParams;
	private GestureDetector.OnGestureListener gestureListener = new GalleryGestureListener(this);
	private GestureDetector gestureDetector;
	/**
	 * Wall-clock ms when the finger settled in the middle area; 0 means the hold timer is not
	 * running.
	 */
	private long dragStartTime = 0;
	private ImageView movingView;
	private View dragSourceView;
	/**
	 * Touch point minus the dragged child's top-left, so the floating view keeps the same grip on
	 * it; null until the drag has been set up.
	 */
	private Point touchOffset;
	/**
	 * Non-null while an edge scroll is pending; scheduleScroll does nothing while it is set, so
	 * repeated move events cannot stack timers.
	 */
	private Timer scrollTimer;

	public DragDropGallery(Context context)
	{
		super(context);
		init();
	}
	
	public DragDropGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragDropGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Only the first call after a cancel schedules anything; the DelayedScrollTask runs 750 ms
	 * later on the Timer's own thread.
	 */
	private void scheduleScroll(boolean direction)
	{
		if (scrollTimer == null)
		{
			scrollTimer = new Timer();
			scrollTimer.schedule(new DelayedScrollTask(DragDropGallery.this, direction), 750);
		}
	}

	/**
	 * Cancelling the Timer drops its pending task, and nulling the field lets the next
	 * scheduleScroll create a new timer.
	 */
	final void cancelScroll()
	{
		if (scrollTimer != null)
		{
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}		 

	/**
	 * Clamped to 0 through count-1: asking for next at the last item keeps the same position, and
	 * setSelection is still called with animation.
	 */
	final void moveSelection(boolean next)
	{
		int selectedPosition = getSelectedItemPosition();

		if (next && selectedPosition < getCount() - 1)
			selectedPosition++;
		else if (!next && selectedPosition > 0)
			selectedPosition--;

		setSelection(selectedPosition, true);
	}

	/**
	 * Expects a drag set up by startDrag, since dragSourceView and movingView are dereferenced. It
	 * restores the source view's opacity, removes the floating window and clears every per-drag
	 * field, then posts a BitmapRecycler 300 ms later.
	 */
	private void stopDrag()
	{
		dragging = false;
		dragSourceView.setAlpha(1);
		windowManager.removeView(movingView);
		dragSourceView.destroyDrawingCache();
		dragSourceView = null;
		movingView = null;
		dragPosition = -1;	
		pressedPosition = -1;
		touchOffset = null;
		dragStartTime = 0;
		postDelayed(new BitmapRecycler(DragDropGallery.this), 300);
	}

	/**
	 * Zeroing dragStartTime restarts the 600 ms hold in onDragHold, and clearing reordering lets
	 * the next reorderPositions call run.
	 */
	final void resetReorder()
	{
		dragStartTime = 0;
		reordering = false;
	}
	  
	void init()
	{
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		// Lets children moved by the TranslateAnimations in reorderPositions draw outside their
		// own slots.
		setClipChildren(false);
	}
	
	/**
	 * x and y are not read; the floating window copies the source view's size and its screen
	 * position, and the source is dimmed to 10% opacity.
	 */
	void startDrag(int x, int y)
	{
		dragSourceView.setAlpha(.1f);
		
		dragLayoutParams = new WindowManager.LayoutParams();		
		dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		int[] viewLocationRawXY = new int[2];
		dragSourceView.getLocationOnScreen(viewLocationRawXY);		
		dragLayoutParams.x = viewLocationRawXY[0];
		dragLayoutParams.y = viewLocationRawXY[1];
		dragLayoutParams.height = dragSourceView.getHeight();
		dragLayoutParams.width = dragSourceView.getWidth();
		dragLayoutParams.horizontalMargin = 0;
		dragLayoutParams.verticalMargin = 0;
		// The floating window takes neither focus nor touches, so every event keeps reaching the
		// gallery; the layout flags let it sit anywhere by raw screen coordinates.
		dragLayoutParams.flags = 
			  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
			| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0;	
		
		// A bitmap left from an earlier drag is reused as it is unless it has been set back to
		// null.
		if(dragBitmap == null){
			dragSourceView.setDrawingCacheEnabled(true);
			dragSourceView.buildDrawingCache();
			dragBitmap = Bitmap.createBitmap(dragSourceView.getDrawingCache());
		}
		
		if(movingView == null){
			 movingView = new ImageView(getContext());
			 movingView.setImageBitmap(dragBitmap);
			 movingView.setBackgroundColor(0xFFFFA500);
			 int p = (int) DeviceUtils.dpToPx(getContext(), 6);
			 movingView.setPadding(p, p, p, p);
		}
		
		windowManager.addView(movingView, dragLayoutParams);
		if(dragDropListener != null)
			dragDropListener.onItemSelected(dragPosition);

	}
		
	/**
	 * xr and yr are raw screen coordinates that place the window; x and y are gallery coordinates
	 * that choose the zone. The zones are tested in order, right edge, left edge, bin, middle, so
	 * an edge zone wins over the bin.
	 */
	void moveDrag(int xr, int yr, int x, int y)
	{
		if (!dragging || dragLayoutParams == null || touchOffset == null) {
			return;
		}
		// Touch at raw (300, 900) with offset (20, 30) puts the window's top-left at (280, 870).
		dragLayoutParams.x = xr - touchOffset.x;
        dragLayoutParams.y = yr - touchOffset.y;
		windowManager.updateViewLayout(movingView, dragLayoutParams);
		// The bin highlight is cleared on every move, so leaving the bin brings back the orange
		// frame.
		movingView.setColorFilter(null);
		movingView.setTag(null);
		movingView.setBackgroundColor(0xFFFFA500);
		if (x >= scrollRightBound)
		{
			// Over right hand scroll zone, scroll right.
			resetReorder();
			scheduleScroll(true);
			if(dragDropListener != null)
				dragDropListener.onScrollFinished(true);
		}
		else if (x <= scrollLeftBound)
		{
			// Over left hand scroll zone, scroll left.
			resetReorder();
			scheduleScroll(false);
			if(dragDropListener != null)
				dragDropListener.onScrollFinished(false);
		}
		else if (isOverRecycleBin(xr,yr))
		{
			// Over the recycle bin, so cancel any pending scrolls,
			// reset the reorder timer and highlight the dragged view.
			cancelScroll();
			resetReorder();
			// The tag was set to null a few lines above, so this reads false here and the red
			// highlight is applied again on each move over the bin.
			boolean isDeteled = (boolean) (movingView.getTag() != null ? true:false);
			if(!isDeteled){
				movingView.setColorFilter(0xDEFF0000, PorterDuff.Mode.LIGHTEN);
				movingView.setTag(true);
				movingView.setBackgroundColor(0xFFFF0000);
			}
			if(dragDropListener != null)
				dragDropListener.onDragEnd();
		}
		else
		{
			// Returned to center of screen after a scroll, so cancel
			// any pending scrolls, and start the reorder timer again.
			cancelScroll();
			onDragHold(x, y);
		}
	}

	/**
	 * Does nothing unless a drag with a floating view and bitmap is live. newPosition may be
	 * INVALID_POSITION and is passed to onItemMoved as it is.
	 */
	void drop(int x, int y, boolean isOverTrashCan)
	{
		int newPosition = pointToPosition(x, y);
		// Read before stopDrag, which sets pressedPosition back to -1.
		int oldPosition = pressedPosition;

		if (dragging && dragBitmap != null && movingView != null)
        {
			resetReorder();
			cancelScroll();
	        
	    	// Remove the item if it was dropped on the recycle bin, and
			// notify any listeners of this change.
			SortableAdapter reorderableAdapter = (SortableAdapter)getAdapter();

			if(isOverTrashCan){
				// Runs before stopDrag because stopDrag sets dragPosition to -1; listeners get the
				// adapter's items in their order after the removal.
				reorderableAdapter.removeItem(dragPosition, true);
				if(positionChangeListener != null){
					ArrayList list = new ArrayList<>();
					for (OrderedItem orderedItem : reorderableAdapter.items)
						list.add(orderedItem.item);				
					positionChangeListener.onOrderChanged(list);
				}
			}
			
			stopDrag();
		    reorderableAdapter.notifyDataSetChanged();
		    
		    if(dragDropListener != null){
		    	dragDropListener.onItemMoved(oldPosition , newPosition);
		    }
	    }
	}
	  
	/**
	 * The first call starts the hold timer; once 600 ms have passed, e.g. start at 1000 and a call
	 * at 1650, each later call tries a reorder until resetReorder clears the timer, with the
	 * reordering flag keeping a reorder from starting while one is in progress. onItemRemoved gets
	 * newPosition even when it is invalid.
	 */
	void onDragHold(int x, int y)
	{
		// If held in place long enough, perform a re-order.
		long currentTick = System.currentTimeMillis();

		if (dragStartTime == 0)
		{
			dragStartTime = currentTick;
		}

		if (currentTick - dragStartTime >= 600)
		{
			int newPosition = pointToPosition(x, y);

			if (newPosition != AdapterView.INVALID_POSITION && newPosition != dragPosition)
			{
				reorderPositions(dragPosition, newPosition);
			}
			
			if(dragDropListener != null)
				dragDropListener.onItemRemoved(newPosition);
		}
	}
		  
	/**
	 * Every position between the two, except the dragged one, moves one slot toward the vacated
	 * end. Dragging from 2 to 5 gives range 2 to 5 and increment -1, so items 3, 4 and 5 take
	 * orders 2, 3 and 4 and slide left one width; from 5 to 2 the increment is +1 and items 2, 3
	 * and 4 slide right.
	 */
	@SuppressWarnings("deprecation")
	void reorderPositions(int position1, int position2)
	{
		if (!reordering)
		{
			// Tell the adapters items to update their order.
			SortableAdapter adapter = (SortableAdapter)getAdapter();		
			Logger.logInfo("DragDropGallery","reorderPositions: currSel="+getSelectedItemPosition());
			// Don't restart any reorder animation unless all is finished.
			reordering = true;

			// Range of positions to shift, and the direction of the shift.
			int startPos = position1 < position2 ? position1 : position2;
			int endPos = position1 < position2 ? position2 : position1;
			int increment = position1 < position2 ? -1 : +1;
			
			int firstVisible = getFirstVisiblePosition();
			int currSel = getSelectedItemPosition();
			
			// Move each item in the range by one slot.
			for (int pos = startPos; pos <= endPos; pos++)
			{
				if (pos != dragPosition)
				{
					// Each child is a LinearLayout wrapper at index position minus first visible;
					// positions with no child on screen get null and are skipped, and their order
					// is not set here.
					LinearLayout viewParent = (LinearLayout)getChildAt(pos - firstVisible);
	
					if (viewParent != null)
					{
						View viewInParent = viewParent.getChildAt(0);
						adapter.setItemOrder(pos, pos + increment, false);

						float offsetL = (float)(viewInParent.getWidth() * increment);
						Animation an = new TranslateAnimation(0, offsetL, 0, 0);
						an.setDuration(250);
						an.setFillEnabled(true);
						// Last animation of the reorder
						if(pos == endPos || dragPosition == endPos && pos == endPos - 1)
							an.setAnimationListener(new AnimationEndListener(this, adapter, position1, position2, currSel));
						viewInParent.startAnimation(an);
					}
				}
			}
		}
	}
		
	/**
	 * With no bin view, any point outside the gallery's on-screen rectangle counts as the bin.
	 * With a bin view, x and y are ignored and the floating view's bounds are tested instead. A
	 * bin that is not visible, or a drag with no floating view, never matches.
	 */
	boolean isOverRecycleBin(int x, int y)
	{
		if (recycleBinView == null)
		{
			// The bounds are inclusive, so a point exactly on the gallery's edge counts as inside.
			if(x < galleryLeft || x > galleryRight ||
					y < galleryTop || y > galleryBottom)
				return true;
			return false;
		}

		if (recycleBinView.getVisibility() == View.VISIBLE && movingView != null)
		{
			int[] location = new int[2];
			recycleBinView.getLocationOnScreen(location);
			int refX = location[0];
			int refY = location[1];
			int refW = recycleBinView.getWidth();
			int refH = recycleBinView.getHeight();
			Rect refRect = new Rect(refX, refY, refX + refW, refY + refH);
	    
			location = new int[2];
			movingView.getLocationOnScreen(location);
			x = location[0];
			y = location[1];
			int w = movingView.getWidth();
			int h = movingView.getHeight();
	    
			// Any overlap between the floating view and the bin counts, not only the finger's
			// point.
			return refRect.intersects(x, y, x + w, y + h);
		}
		else
		{
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	public List getItems(){
		List list = new ArrayList<>();
		for (OrderedItem orderedItem : ((SortableAdapter) getAdapter()).items)
			list.add(orderedItem.item);
		return list;
	}
	
	public ImageView getMovingView() { return movingView; }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// The scroll zones are 40 raw pixels wide, not density-scaled, in the gallery's own
		// coordinates as the touch is.
		scrollLeftBound = 40;
		// A gallery 480 wide gives a right bound of 440.
		scrollRightBound = r - l - 40;
		// Find out exactly where our list sits on-screen, so we're able to
		// check overlap with the recycle bin.
		int[] location = new int[2];
		getLocationOnScreen(location);
		
    	galleryLeft = location[0];
    	galleryTop =  location[1];
    	// Right and bottom come from the layout size added to the on-screen origin.
    	galleryRight = galleryLeft + r - l;
    	galleryBottom = galleryTop + b - t;
	}	
	

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// The base gallery and the gesture detector see every event before the drag handling
		// below.
		boolean res = super.onTouchEvent(event);
		
		gestureDetector.onTouchEvent(event);
	
		// First check for dragging (drag and drop re-order)
		if (dragging)
		{
			int action = event.getAction();
			int pos = (int)event.getX();
			int pos2 = (int)event.getY();
			int pos3 = (int)event.getRawX();
			int pos4 = (int)event.getRawY();

			if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN)
			{
				// The drag is set up on the first down or move after dragging turns on; with no
				// child under the finger, touchOffset stays null, moveDrag returns at once and the
				// next event tries again.
				if(touchOffset == null){
					int currentPosition = pointToPosition(pos, pos2);
					dragSourceView = getChildAt(currentPosition - getFirstVisiblePosition());
					if (dragSourceView != null)
					{
						// Get the bitmap to drag around
				        pressedPosition = currentPosition;
				        dragPosition = pressedPosition;
				        startDrag(pos, pos2);
				        touchOffset = new Point();
				        touchOffset.x = pos - dragSourceView.getLeft();
				        touchOffset.y = pos2 - dragSourceView.getTop();
					}
				}
				// An exception in moveDrag is logged and goes no further, so touch handling
				// carries on.
				try {
					moveDrag(pos3, pos4, pos, pos2);
				} catch (Exception e) {
					Logger.logError("DragDropGallery", "Error drag");
				}
				// While dragging, down and move events are reported as consumed whatever the base
				// gallery returned.
				res = true;
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				// The bin test uses raw screen coordinates, matching the on-screen rectangles in
				// isOverRecycleBin.
				boolean isOverRecycleBin = isOverRecycleBin(pos3,pos4);
				drop(pos, pos2, isOverRecycleBin);
			}
			else if (action == MotionEvent.ACTION_CANCEL)
			{
				// A cancelled touch ends the drag where it is, never on the bin.
				drop(pos, pos2, false);
			}			
		} //End dragging

		return res;
	}

	@Override
	public void setAdapter(android.widget.SpinnerAdapter adapter)
	{
		// Also throws for null, since instanceof is false for null.
		if (!(adapter instanceof SortableAdapter))
			throw new RuntimeException("Input adapter must be an instance of ReorderableAdapter!");
	
		SortableAdapter reorderableAdapter = (SortableAdapter)adapter;
		super.setAdapter(reorderableAdapter);
		
		reorderableAdapter.setItemViewListener(new AlphaSelectionListener(this));
	}
	
	public void setOnDragDropListener(GalleryCallback callback) {
		this.dragDropListener = callback;
	}
	
	public void setOnPositionChangeListener(OrderChangeListener listen) {
		this.positionChangeListener = listen;
	}
	
	/**
	 * Passing null goes back to treating any point outside the gallery as the bin.
	 */
	public void setRecycleBinView(View dropMe)
	{
		recycleBinView = dropMe;
	}


}
