/*
 * Moves an item to its new place once a gallery reorder animation ends. It gives the item at index
 * newOrder the sort key newPosition and refreshes the adapter, which re-sorts the list. It then
 * resets the gallery's selection and drag state and sends the reordered items to the gallery's
 * order listener.
 */
package solrivo.picmotion.view;

import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

class AnimationEndListener implements Animation.AnimationListener {
    final DragDropGallery gallery;
    final SortableAdapter source;
    final int newOrder;
    final int newPosition;
    final int selection;

    AnimationEndListener(DragDropGallery gallery, SortableAdapter source, int newOrder,
                         int newPosition, int selection) {
        this.gallery = gallery;
        this.source = source;
        this.newOrder = newOrder;
        this.newPosition = newPosition;
        this.selection = selection;
    }

    public void onAnimationEnd(Animation animation) {
        // Update the adapter's data set.
        source.setItemOrder(newOrder, newPosition, false);
        // The adapter's notifyDataSetChanged sorts items by their order keys first, so the list
        // built below is already in the new order.
        source.notifyDataSetChanged();
        gallery.setSelection(selection);
        gallery.resetReorder();
        gallery.dragPosition = newPosition;
        if (gallery.positionChangeListener != null) {
            // Passes the bare items rather than their OrderedItem wrappers, in sorted order.
            List<Object> tempList = new ArrayList<Object>();
            for (OrderedItem item : source.items) {
                tempList.add(item.item);
            }
            gallery.positionChangeListener.onOrderChanged(tempList);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
