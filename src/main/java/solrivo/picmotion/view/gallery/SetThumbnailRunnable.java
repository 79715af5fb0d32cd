/*
 * Carries a gallery item and its decoded bitmap, and hands both to the activity's setThumbnail
 * when run.
 */
package solrivo.picmotion.view.gallery;

import android.graphics.Bitmap;

class SetThumbnailRunnable implements Runnable {

    final GalleryPickerActivity activity;
    final Bitmap thumbnail;
    final GalleryItem item;

    SetThumbnailRunnable(GalleryPickerActivity activity, GalleryItem item,
            Bitmap thumbnail) {
        this.activity = activity;
        this.item = item;
        this.thumbnail = thumbnail;
    }

    @Override
    public void run() {
        activity.setThumbnail(item, thumbnail);
    }
}
