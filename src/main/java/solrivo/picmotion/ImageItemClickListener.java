/*
 * Toggles the selection of one grid item when its image is tapped. Four pieces of the activity's
 * state are kept in step: the positions list, the item's selected flag, selectedCount and the
 * counter text. The visibility of the cell's checkbox decides which way the toggle goes, so it has
 * to match the item's flag; InstagramImageAdapter.getView restores that match on every bind.
 */
package solrivo.picmotion;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import solrivo.picmotion.log.Logger;

class ImageItemClickListener implements View.OnClickListener {
    final InstagramImageAdapter adapter;
    final GridItemHolder holder;
    final int position;

    ImageItemClickListener(InstagramImageAdapter adapter, GridItemHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Logger.logDebug("SelectImageActivity", "----- image item click listener -----");
        // An invisible or gone checkbox means the item is not selected: the position is appended,
        // the cell is highlighted and the image is passed to setViewAlpha with 350.
        if (holder.checkBox.getVisibility() == ImageView.INVISIBLE) {
            adapter.activity.positions.add(position);
            holder.checkBox.setVisibility(ImageView.VISIBLE);
            adapter.activity.items.get(position).setSelected(true);
            adapter.activity.selectedCount++;
            holder.container.setBackgroundResource(R.drawable.image_gallery_selected);
            adapter.activity.setViewAlpha(holder.image, 350);
        } else if (holder.checkBox.getVisibility() == ImageView.VISIBLE) {
            // Every occurrence of this position is removed by rebuilding the list and replacing
            // activity.positions. Each Integer is unboxed for the comparison with the int
            // position, so values are compared, not references.
            ArrayList<Integer> arrTmp = new ArrayList<Integer>();
            for (int i = 0; i < adapter.activity.positions.size(); i++) {
                if (adapter.activity.positions.get(i) != position) {
                    arrTmp.add(adapter.activity.positions.get(i));
                }
            }
            adapter.activity.positions = arrTmp;
            holder.checkBox.setVisibility(ImageView.INVISIBLE);
            adapter.activity.items.get(position).setSelected(false);
            adapter.activity.selectedCount--;
            holder.container.setBackgroundColor(0);
            adapter.activity.setViewAlpha(holder.image, 1000);
        } else if (holder.checkBox.getVisibility() == ImageView.GONE) {
            adapter.activity.positions.add(position);
            holder.checkBox.setVisibility(ImageView.VISIBLE);
            adapter.activity.items.get(position).setSelected(true);
            adapter.activity.selectedCount++;
            holder.container.setBackgroundResource(R.drawable.image_gallery_selected);
            adapter.activity.setViewAlpha(holder.image, 350);
        }
        // For example, selecting three images and then deselecting one shows "2 photos".
        adapter.activity.countText.setText(adapter.activity.selectedCount + " photos");
    }
}
