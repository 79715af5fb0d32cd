/*
 * A ListView whose WRAP_CONTENT height is measured as the sum of all adapter rows plus the
 * dividers between them. The height is capped by setMaxHeight when that is positive. Other heights
 * use ListView's own measuring.
 */
package solrivo.picmotion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class WrapableListView extends ListView {
	
	/**
	 * A value of zero or less means no cap.
	 */
	private int mMaxHeight = 0;
	
	public WrapableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}	

	public WrapableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public WrapableListView(Context context) {
		super(context);
		init(context, null, 0);
	}
	
	@SuppressWarnings("unused")
	private void init(Context context, AttributeSet attrs, int defStyle) {
	}
	
	
	public void setMaxHeight(int height) {
		mMaxHeight = height;
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		int lph = lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height;
		int lpw = lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width;
		
		if (lph == ViewGroup.LayoutParams.WRAP_CONTENT) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			
			ListAdapter adap = getAdapter();
			// Without an adapter, the width and height stay at the sizes from the incoming specs,
			// though the cap still applies.
			if (adap != null) {
				h = 0;
				// A WRAP_CONTENT width starts at 0 and grows to the widest row; any other width
				// keeps the spec size.
				w = (lpw == LayoutParams.WRAP_CONTENT ? 0 : w);
				
				int count = adap.getCount();
				for (int i = 0; i < count; i++) {
					// Every row is built anew without a recycled view, so measuring costs one
					// getView per item.
					View v = adap.getView(i, null, this);
					measureChild(v, widthMeasureSpec, heightMeasureSpec);
					
					// A divider is counted between rows, not after the last. Example: 3 rows of 40
					// with a divider of 2 gives 124.
					h += v.getMeasuredHeight() + (i < count - 1 ? getDividerHeight() : 0);
					if (lpw == LayoutParams.WRAP_CONTENT) {
						int mw = v.getMeasuredWidth(); 
						if (w < mw) w = mw;
					}
				}
				
				// The minimum size getters exist only from API 16, hence the version check.
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					if (h < getMinimumHeight())
						h = getMinimumHeight();
					if (w < getMinimumWidth())
						w = getMinimumWidth();
				}
				
			}
			// Example: rows summing 600 with a cap of 400 give a measured height of 400.
			if (mMaxHeight > 0) {
				h = Math.min(h, mMaxHeight);
			}
			setMeasuredDimension(w, h);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
