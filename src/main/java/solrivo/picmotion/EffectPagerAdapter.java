/*
 * Supplies the two pages of EffectViewPager: page 0 is a grid of transitions and page 1 a grid of
 * filters. Each page builds EffectItems from parallel name, id and icon resource arrays and wraps
 * them in an EffectAdapter. The items are shown in a four-column GridView that reports clicks to
 * the pager. While a page is built, the item matching the pager's default id is stored as the
 * current selection, which EffectAdapter reads to highlight it.
 */
package solrivo.picmotion;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Pager adapter for the transition and filter tabs.
 */
class EffectPagerAdapter extends android.support.v4.view.PagerAdapter {
    final EffectViewPager pager;

    EffectPagerAdapter(EffectViewPager pager) {
      this.pager = pager;
    }

    @Override
    public int getCount() {
      // Fixed at two, so instantiateItem only receives positions 0 and 1.
      return 2;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Get array resources.
      Resources res = pager.getContext().getResources();
      GridView gridView = null;
      if (position == 1) {
        // Make filter list
        gridView = new GridView(pager.getContext());
        gridView.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(pager);
        gridView.setSelector(R.drawable.effect_item_selector);
        ArrayList<EffectItem> data = new ArrayList<EffectItem>();
        // Create adapter data
        String[] filterNames = res.getStringArray(R.array.filterNames);
        int[] filterIds = res.getIntArray(R.array.filterIds);
        TypedArray filterIcons = res.obtainTypedArray(R.array.filterIcons);
        // The id array sets the item count, so the name and icon arrays need at least as many
        // entries; a missing icon resolves to 0.
        for (int i = 0, count = filterIds.length; i < count; i++) {
          EffectItem e = new EffectItem(filterIds[i], filterNames[i],
              filterIcons.getResourceId(i, 0), false);
          data.add(e);
          // If no id matches, the previous selection is kept. A rebuilt page creates new item
          // objects, so a match replaces the old selection with a fresh instance.
          if (e.id == pager.defaultFilterId) {
            // Set selected + clicked items
            pager.selectedFilter = e;
          }
        }
        // Recycled only after every icon id has been copied out, as TypedArray requires.
        filterIcons.recycle();
        // Create adapter
        EffectAdapter adapter = new EffectAdapter(pager, pager.getContext(),
            data);
        gridView.setAdapter(adapter);
      } else if (position == 0) {
        // Make transition list
        ArrayList<EffectItem> data = new ArrayList<EffectItem>();
        // Create adapter data
        String[] transitionNames = res.getStringArray(R.array.transitionNames);
        int[] transitionIds = res.getIntArray(R.array.transitionIds);
        TypedArray transitionIcons = res
            .obtainTypedArray(R.array.transitionIcons);
        for (int i = 0, count = transitionIds.length; i < count; i++) {
          EffectItem e = new EffectItem(transitionIds[i], transitionNames[i],
              transitionIcons.getResourceId(i, 0), true);
          data.add(e);
          if (e.id == pager.defaultTransitionId) {
            // Set selected + clicked items
            pager.selectedTransition = e;
          }
        }
        transitionIcons.recycle();
        // Create adapter
        EffectAdapter adapter = new EffectAdapter(pager, pager.getContext(),
            data);
        // Add items to grid view
        gridView = new GridView(pager.getContext());
        gridView.setLayoutParams(new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
        gridView.setNumColumns(4);
        gridView.setOnItemClickListener(pager);
        gridView.setAdapter(adapter);
        gridView.setSelector(R.drawable.effect_item_selector);
      }
      // The grid is added to the container and also returned as the page key, which
      // isViewFromObject compares by identity.
      container.addView(gridView);
      return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }
