/*
 * Toggles one image's pending check when its thumbnail is tapped, provided the file exists and is
 * not empty, and otherwise shows an error toast. After a toggle it reports both list sizes to the
 * adapter's selection listener and asks the adapter to redraw.
 */
package solrivo.picmotion.view.gallery;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class ItemClickListener implements View.OnClickListener {

    /**
     * Kept boxed on purpose: it makes the remove call below remove this value instead of an
     * element at an index.
     */
    final Long                  itemId;
    final PhotoGalleryAdapter   adapter;
    final CountedImages         item;

    ItemClickListener(PhotoGalleryAdapter galleryAdapter,
            CountedImages countedImages, Long id) {
        this.adapter = galleryAdapter;
        this.item = countedImages;
        this.itemId = id;
    }

    @Override
    public void onClick(View v) {
        File f = new File(item.getPath());
        // A missing or zero-length file counts as corrupted, and nothing is toggled.
        if (f.exists() && f.length() > 0) {
            Log.d("PhotoGalleryAdapter", "s=" + true);
            // Toggle the checked state in the adapter.
            if (!adapter.checkedIds.contains(itemId)) {
                adapter.checkedIds.add(itemId);
            } else {
                adapter.checkedIds.remove(itemId);
            }
            // fire event
            if (adapter.selectionListener != null) {
                adapter.selectionListener.onSelectionChanged(
                        adapter.checkedIds.size(), adapter.selectedIds.size());
            }
            // Redraw so getView shows or hides the check icon and the dimmed thumbnail.
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(
                    adapter.context,
                    "Error selecting image: This file is corrupted.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
