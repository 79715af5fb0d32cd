/*
 * Only thumbnail can change: it starts null and is set later, once the worker thread has loaded
 * it. The other fields come from one pass over the media store.
 */
package solrivo.picmotion.view.gallery;

import android.graphics.Bitmap;

/**
 * One album of the picker: a media store bucket, its photo count and the thumbnail of its newest
 * photo.
 */
class GalleryItem {
    final String bucketId;
    final String name;
    final int count;
    final long firstImageId;
    Bitmap thumbnail;

    GalleryItem(String bucketId, String name, int count, long firstImageId) {
        this.bucketId = bucketId;
        this.name = name;
        this.count = count;
        this.firstImageId = firstImageId;
    }

    boolean hasBucketId() {
        return bucketId != null;
    }
}
