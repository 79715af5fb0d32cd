/*
 * Caches the item container, thumbnail and check icon of one inflated gallery row, so getView
 * finds them through the row's tag instead of searching the views each time.
 */
package solrivo.picmotion.view.gallery;

import android.view.View;
import android.widget.ImageView;

import solrivo.picmotion.R;

class ViewHolder {

    View galleryItem;
    public ImageView thumbnail;
    public ImageView checkedIcon;

    public ViewHolder(View view) {
        galleryItem = view.findViewById(R.id.gallery_item);
        thumbnail = (ImageView) view.findViewById(R.id.imgThumb);
        checkedIcon = (ImageView) view.findViewById(R.id.iconChecked);
    }

}
