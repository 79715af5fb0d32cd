package solrivo.picmotion.view;

import android.view.View;

/**
 * An item listener that is called when item views are updated.
 */
interface ViewPositionListener {
    /**
     * Called when an item view at the given {@code position} with the given {@code view} is
     * updated.
     */
    void onItemViewUpdated(int position, View view);
}
