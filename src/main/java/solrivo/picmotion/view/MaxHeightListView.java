/*
 * ListView that, when its height is wrap_content, measures itself to fit every adapter row, capped
 * by an optional maximum height; any other height uses normal ListView measuring.
 */
package solrivo.picmotion.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MaxHeightListView extends ListView {

	private int maxHeight = 0;

	public MaxHeightListView(Context context) {
		super(context);
		init(context, null, 0);
	}
	private void init(Context context, AttributeSet attrs, int defStyle) {
	}

	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Without layout params the view counts as match_parent and falls through to
		// super.onMeasure.
		int height = (params == null) ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
		int width = (params == null) ? ViewGroup.LayoutParams.MATCH_PARENT : params.width;

		// wrap_content height: size the list to fit all of its items
		if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int totalHeight = heightSize;
			int maxWidth = widthSize;

			ListAdapter listAdapter = getAdapter();
			if (listAdapter != null) {
				// With a wrap_content width the widest row sets the width; otherwise the given
				// width is used.
				maxWidth = (width == ViewGroup.LayoutParams.WRAP_CONTENT) ? 0 : widthSize;
				totalHeight = 0;
				int listSize = listAdapter.getCount();
				for (int j = 0; j < listSize; j++) {
					// must be called before measure
					View listItem = listAdapter.getView(j, null, this);
					measureChild(listItem, widthMeasureSpec, heightMeasureSpec);
					totalHeight += listItem.getMeasuredHeight() 
							+ getDividerHeight(); //account for divider
					if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
						maxWidth = (maxWidth < listItem.getMeasuredWidth()) ? listItem.getMeasuredWidth() : maxWidth;
					}
				}
				// Minimum sizes apply only from Jelly Bean, where getMinimumHeight and
				// getMinimumWidth exist.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					if (totalHeight < getMinimumHeight())
						totalHeight = getMinimumHeight();

					if (maxWidth < getMinimumWidth())
						maxWidth = getMinimumWidth();
				}
			}

			// Five 40 px rows with a 1 px divider total 205; with maxHeight 150 the measured
			// height is 150.
			setMeasuredDimension(maxWidth, (maxHeight > 0) ? Math.min(totalHeight, maxHeight) : totalHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	/**
	 * Sets the maximum measured height used with wrap_content.
	 * @param maxHeight maximum height in pixels, 0 for no limit
	 */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
}
