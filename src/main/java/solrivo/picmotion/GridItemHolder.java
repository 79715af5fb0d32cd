/*
 * Holds the three views of one grid cell, looked up once by id when the cell is inflated, so the
 * adapter and click listener can reuse them whenever a recycled cell is bound again.
 */
package solrivo.picmotion;

import android.view.View;
import android.widget.ImageView;

class GridItemHolder {
    AsyncImageViewInstagram image = null;
    ImageView checkBox = null;
    View container = null;

    public GridItemHolder(View v) {
        container = v.findViewById(R.id.gallery_item_instagram);
        image = (AsyncImageViewInstagram) v.findViewById(R.id.imageItem);
        checkBox = (ImageView) v.findViewById(R.id.cbItem);
    }
}
