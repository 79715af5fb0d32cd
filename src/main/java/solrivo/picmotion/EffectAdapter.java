/*
 * Binds EffectItems into grid cells for EffectViewPager. Transition items get the transition
 * layout and all other items get the effect layout. The views of each cell are looked up once and
 * kept in an EffectViewHolder stored as the cell's tag. The pager's current selection decides how
 * each cell is marked.
 */
package solrivo.picmotion;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

class EffectAdapter extends ArrayAdapter<EffectItem> {
    LayoutInflater inflater;
    final EffectViewPager pager;

    public EffectAdapter(EffectViewPager pager, Context context, List items) {
      super(context, 0, items);
      this.pager = pager;
      inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      EffectViewHolder viewHolder;
      EffectItem item = getItem(position);
      // A recycled cell is reused as it is. This works because every list built by
      // EffectPagerAdapter holds only one kind of item.
      if (convertView == null) {
        View view=null;
        if(!item.isTransition)
        {
        	view = inflater.inflate(R.layout.effect_item, parent, false);
        }
        else
        {
        	view = inflater.inflate(R.layout.transition_item,parent,false);
        }
        convertView = view;        
        viewHolder = new EffectViewHolder(convertView);
      } else {
        viewHolder = (EffectViewHolder) convertView.getTag();
      }
      // Populate the data
      convertView.setTag(viewHolder);
      viewHolder.image.setImageResource(item.sortOrder);
      viewHolder.title.setText(item.name);
      // Mark selected filter or transition
      if (!item.isTransition) {
        Resources res = pager.getResources();
        if (item.equals(pager.selectedFilter)) {
        	viewHolder.highlight.setBackgroundColor(res.getColor(R.color.orange));
          viewHolder.title.setTextColor(res.getColor(R.color.orange));
        } else {
        	// This branch resets colours that a recycled cell may still carry from a selected
        	// item; 0 clears the background.
        	viewHolder.highlight.setBackgroundColor(0);
          viewHolder.title.setTextColor(res.getColor(R.color.white));
        }
      } else {
        // Transition cells show selection through the image's selected state instead of through
        // colours.
        viewHolder.image.setSelected(item.equals(pager.selectedTransition));
      }
      return convertView;
    }
  }
