/*
 * Adapter that shows an ImageList as a grid of thumbnails. It tracks two id lists: selectedIds
 * holds ids passed in at construction, and checkedIds holds ids toggled by ItemClickListener or
 * added through addPendingIds. commitSelection appends the checked ids to the selected ones.
 * getView marks a cell from both lists with alpha, check icon, margins and background, and hands
 * image loading to the ImageLoader.
 */
package solrivo.picmotion.view.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import solrivo.picmotion.R;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.ImageLoader;
import solrivo.picmotion.log.Logger;

public class PhotoGalleryAdapter extends BaseAdapter {

    Context context;

    /**
     * Ids already selected; shown dimmed with a selected background.
     */
    List<Long> selectedIds = null;
    /**
     * Pending ids toggled in this screen; shown with the check icon.
     */
    List<Long> checkedIds = null;
    private ImageList dataSource;
    LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Set image alpha.
     */
    @SuppressLint("NewApi")
    private void setImageAlphaCompat(ImageView imageView, int alpha) {
        // setImageAlpha exists only from API 16; older versions use the deprecated setAlpha(int).
        if (Build.VERSION.SDK_INT < 16) {
            imageView.setAlpha(alpha);
        } else {
            imageView.setImageAlpha(alpha);
        }
    }

    public PhotoGalleryAdapter(final Context context,
            final ImageList dataSource, long[] selected,
            ImageLoader imageLoader) {

        // Init variables
        this.imageLoader = imageLoader;
        this.context = context;
        this.dataSource = dataSource;
        this.selectedIds = new ArrayList<Long>();
        // A null or empty array leaves the selection empty.
        if (selected != null && selected.length > 0) {
            for (long id : selected) {
                selectedIds.add(id);
            }
        }
        checkedIds = new ArrayList<Long>();
        inflater = LayoutInflater.from(this.context);
    }

    private void mergePendingSelections() {
        Logger.logInfo("mappingMutilSelected... adding " + checkedIds.size()
                + " --- " + selectedIds.size());
        // Appends without removing duplicates and leaves checkedIds unchanged, so a second commit
        // adds the same ids again.
        selectedIds.addAll(checkedIds);
        Logger.logInfo("mappingMutilSelected... after " + selectedIds.size());
    }

    public void clearSelectionListener() {
        selectionListener = null;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public SelectionListener selectionListener;

    /**
     * Null or empty input changes nothing; duplicates are kept.
     */
    public void addPendingIds(long[] ids) {
        if (ids != null && ids.length > 0) {
            for (long id : ids) {
                checkedIds.add(id);
            }
        }
    }

    public void commitSelection() {
        mergePendingSelections();
    }

    public long[] getSelectedIds() {
        // Copies in list order into a new primitive array, so later changes to the list don't
        // affect it.
        long[] selected = new long[selectedIds.size()];
        int i = 0;
        for (long id : selectedIds) {
            selected[i++] = id;
        }
        return selected;
    }
    
    public long[] getCheckedIds() {
        long[] selected = new long[checkedIds.size()];
        int i = 0;
        for (long id : checkedIds) {
            selected[i++] = id;
        }
        return selected;
    }

    @Override
    public int getCount() {
        // With no data source the grid is empty.
        return dataSource != null ? dataSource.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataSource != null ? dataSource.getItemAt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0; // Unsupported
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder view;
        // Rows are inflated once and reused; the ViewHolder rides on the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_gallery_item, null);
            view = new ViewHolder(convertView);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        CountedImages item = dataSource.getItemAt(position);
        Logger.logDebug("PhotoGalleryAdapter",
                "getView.onClick: " + (item == null ? "null" : item.getPath()));
        ImageView thumbnail = view.thumbnail;
        // The key looked up in both id lists is the item's getSize value, or 0 for a missing item.
        Long id = item != null ? item.getSize() : 0;

        // Reset alpha
        setImageAlphaCompat(view.thumbnail, 1000);

        // Item selected..
        boolean selected = false;
        // Every visual state is set in both branches, because a reused row still shows its
        // previous item's alpha and background. The alpha is reset to 1000 before these checks.
        if (selectedIds.contains(id)) {
            setImageAlphaCompat(view.thumbnail, 390);
            selected = true;
        } else {
            view.galleryItem.setBackgroundColor(0x00000000);
        }
        // Tested after selectedIds, so a checked item ends at alpha 350 even when it is also
        // selected.
        if (checkedIds.contains(id)) {
            view.checkedIcon.setVisibility(View.VISIBLE);
            setImageAlphaCompat(view.thumbnail, 350);
            selected = true;
        } else {
            view.checkedIcon.setVisibility(View.INVISIBLE);
        }
       
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.thumbnail
                .getLayoutParams();
        int m = 0;
        // Selected or checked cells get 4dp margins around the thumbnail, which expose the
        // selected background; others get 0.
        if(selected) {
            m = (int) DeviceUtils.dpToPx(context, 4);
            view.galleryItem.setBackgroundResource(R.drawable.image_gallery_selected);
        } else {
            view.galleryItem.setBackgroundColor(0x00000000);
        }
        lParams.rightMargin = m;
        lParams.leftMargin = m;
        lParams.bottomMargin = m;
        lParams.topMargin = m;
        view.thumbnail.setLayoutParams(lParams);

        // Add listener
        if (item != null) {
            // A fresh listener on each bind keeps the tap tied to the item now shown; a missing
            // item clears any listener left by reuse.
            view.thumbnail
                    .setOnClickListener(new ItemClickListener(this, item, id));
        } else {
            view.thumbnail.setOnClickListener(null);
        }

        // Requests 200 by 200 images before each display call.
        imageLoader.setRequestSize(200, 200);
        // Display image
        if (item != null) {
            imageLoader.displayImage(item.getPath(), thumbnail, 0);
        }
        return convertView;
    }

}
