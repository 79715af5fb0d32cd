/*
 * Keeps the pager's tab views in step with the visible page. Page 0 selects the transition tab and
 * page 1 selects the filter tab, clearing the other one. Scroll callbacks are ignored, and any
 * other position changes nothing.
 */
package solrivo.picmotion;

class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final EffectViewPager pager;

    PageChangeListener(EffectViewPager pager) {
      this.pager = pager;
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      if (position == 0) {
        pager.transitionTab.setSelected(true);
        pager.filterTab.setSelected(false);
      } else if (position == 1) {
        pager.transitionTab.setSelected(false);
        pager.filterTab.setSelected(true);
      }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
  }
