/*
 * Provides a two-page effect picker: a ViewPager whose page 0 holds transitions and page 1
 * filters, with two tabs that switch pages. A grid click records the item as the selected
 * transition or filter according to its isTransition flag, redraws that grid and calls the effect
 * listener. The selections are carried across state saving through SavedState and can be set from
 * bare ids. setupViewPager must be called after construction to attach EffectPagerAdapter and
 * PageChangeListener.
 */
package solrivo.picmotion;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

public class EffectViewPager extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	ViewPager pager;

	View transitionTab;
	View filterTab;

	int defaultFilterId = 0;
	int defaultTransitionId = -2;

	EffectItem selectedTransition = null;
	EffectItem selectedFilter = null;

	private ClickCallback closeButtonListener;
	private EffectClickListener effectClickListener;
	
	/**
	 * Time of the last grid click, updated on every click, including rejected ones.
	 */
	private long lastClickTime = 0;

	public EffectViewPager(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public EffectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public EffectViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	/**
	 * Inflates effect_view_pager into this layout; the transition tab starts selected to match the
	 * pager's initial page 0.
	 */
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.effect_view_pager, this, true);

		pager = (ViewPager) findViewById(R.id.pager);

		final View tabContainer = findViewById(R.id.tab);
		transitionTab = tabContainer.findViewById(R.id.tabTransition);
		transitionTab.setSelected(true);
		transitionTab.setOnClickListener(this);
		filterTab = tabContainer.findViewById(R.id.tabFilter);
		filterTab.setOnClickListener(this);
	}

	public void setupViewPager() {
		final EffectPagerAdapter adapter = new EffectPagerAdapter(this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/**
	 * Assumes the pager's first two children are GridViews backed by EffectAdapter, transitions
	 * first; getChildAt gives null before pages exist, so nothing happens then, and a failed cast
	 * or missing adapter is caught and printed.
	 */
	public void refreshAdapters() {
		if (pager != null) {
			try {
				final GridView transGrid = (GridView) pager.getChildAt(0);
				if (transGrid != null) {
					final EffectAdapter transitionAdapter = (EffectAdapter) transGrid.getAdapter();
					transitionAdapter.notifyDataSetChanged();
				}

				final GridView filterGrid = (GridView) pager.getChildAt(1);
				if (filterGrid != null) {
					final EffectAdapter filterAdapter = (EffectAdapter) filterGrid.getAdapter();
					filterAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public EffectItem getSelectedFilter() {
		return selectedFilter;
	}

	public EffectItem getSelectedTransition() {
		return selectedTransition;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Tab clicks only move the pager; the tab selected state is not changed here.
		if (id == R.id.tabFilter) {
			pager.setCurrentItem(1);
		} else if (id == R.id.tabTransition) {
			pager.setCurrentItem(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// khong cho nhan lien tiep 2 su kien
		long now = System.currentTimeMillis();
		// The window is measured from the previous click whether or not it was accepted. For
		// clicks at t, t+700 and t+1400 ms, the second is rejected and so is the third, since each
		// gap is 700 ms, which is at most 800.
		boolean isTooFast = (now - lastClickTime) <= 800;
		if (!isTooFast) {
			EffectAdapter adapter = (EffectAdapter) parent.getAdapter();
			EffectItem item = adapter.getItem(position);
			// The kind comes from the item's own flag, not from which grid was clicked.
			if (item.isTransition) {
				selectedTransition = item;
			} else {
				selectedFilter = item;
			}

			// Only the clicked grid is redrawn here; refreshAdapters redraws both.
			adapter.notifyDataSetChanged();

			if (effectClickListener != null) {
				effectClickListener.onEffectClick(item);
			}
		} else {
			Log.d("EffectViewPager", "onItemClick: Too fast!");
		}
		
		lastClickTime = now;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from onSaveInstanceState; both selections are restored
		// before the grids are asked to redraw.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());

		selectedFilter = savedState.selectedFilter;
		selectedTransition = savedState.selectedTransition;

		Log.d("EffectViewPager", "onRestoreInstanceState: f=" + selectedFilter);
		Log.d("EffectViewPager", "onRestoreInstanceState: t=" + selectedTransition);

		refreshAdapters();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.selectedFilter = selectedFilter;
		savedState.selectedTransition = selectedTransition;
		return savedState;
	}

	/**
	 * Also makes the id the current selection, replacing any item the user picked.
	 */
	public void setDefaultFilterId(int defaultFilterId) {
		this.defaultFilterId = defaultFilterId;
		setSelectedFilter(defaultFilterId);
	}

	public void setDefaultTransitionId(int defaultTransitionId) {
		this.defaultTransitionId = defaultTransitionId;
		setSelectedTransition(defaultTransitionId);
	}

	public interface OnCloseButtonClickListener extends ClickCallback {
		void onClick(View closeButton);
	}

	public void setOnCloseButtonClickListener(ClickCallback listener) {
		closeButtonListener = listener;
	}

	public void setOnEffectClickListener(EffectClickListener listener) {
		effectClickListener = listener;
	}

	/**
	 * Builds a placeholder with an empty name and sortOrder 0; matching it against adapter items
	 * depends on EffectItem.equals comparing only id and kind.
	 */
	public void setSelectedFilter(int id) {
		Log.d("EffectViewPager", "setSelectedFilter: " + id);
		selectedFilter = new EffectItem(id, "", 0, false);
		refreshAdapters();
	}

	public void setSelectedTransition(int id) {
		Log.d("EffectViewPager", "setSelectedTransition: " + id);
		selectedTransition = new EffectItem(id, "", 0, true);
		refreshAdapters();
	}

	/**
	 * The filter is written before the transition and read back in the same order; the two orders
	 * must stay in step.
	 */
	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		EffectItem selectedTransition = null;
		EffectItem selectedFilter = null;

		private SavedState(Parcel in) {
			super(in);
			// EffectItem's class loader is passed so readParcelable can locate that app class's
			// CREATOR.
			selectedFilter = in.readParcelable(EffectItem.class.getClassLoader());
			selectedTransition = in.readParcelable(EffectItem.class.getClassLoader());
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeParcelable(selectedFilter, flags);
			dest.writeParcelable(selectedTransition, flags);
		}

		static final class SavedStateCreator implements Parcelable.Creator<SavedState> {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		}
	}
}
