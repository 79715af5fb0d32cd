/*
 * Acts as a grid's recycler listener: when a cell goes to the scrap heap, the activity's thumbnail
 * cache cancels any load pending for that cell's thumbnail view.
 */
package solrivo.picmotion.view.gallery;

import android.view.View;
import android.widget.AbsListView;

/**
 * Cancels the thumbnail load of a grid cell that scrolled away.
 */
class RecycleListener implements AbsListView.RecyclerListener {
    final ImageGalleryActivity activity;

    RecycleListener(ImageGalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag = view.getTag();
        // Views without a ViewHolder tag are ignored.
        if (tag instanceof ViewHolder) {
            activity.thumbnailCache.cancelLoad(((ViewHolder) tag).thumbnail);
        }
    }
}
