/*
 * Opens the image gallery screen for the tapped album. The tapped item's bucket id becomes a query
 * parameter on the internal images content uri, and the activity's images travel along as an
 * extra.
 */
package solrivo.picmotion.view.gallery;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final GalleryPickerActivity activity;

    GalleryItemClickListener(GalleryPickerActivity gPickerActivity) {
        this.activity = gPickerActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        GalleryItem item = (GalleryItem) activity.adapter
                .getItem(position);
        Uri uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        // Without a bucket id the plain internal images uri is sent.
        if (item.hasBucketId()) {
            uri = uri.buildUpon()
                    .appendQueryParameter("bucketId", item.bucketId).build();
        }

        Intent i = new Intent(activity, ImageGalleryActivity.class);
        i.setData(uri);
        i.putExtra("images", activity.images);
        // Request code 88 lets the picker recognise this result when it comes back.
        activity.startActivityForResult(i, 88);
        Log.d("GalleryPickerActivity", "onItemClick: " + item.bucketId);
    }

}
