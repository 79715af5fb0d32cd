/*
 * Builds image lists over the platform media store and tells whether the media scanner is busy. A
 * caller first makes an ImageListParam, either empty or with volume, inclusion, sort and bucket.
 * It then passes the param to makeImageList, which picks the content URI and sort order from it.
 * makeImageList also counts the matching rows once and hands all of it to an ImageCursorList.
 */
package solrivo.picmotion.view.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the image lists the grid shows, and tells whether the media scanner is running.
 */
public class ImageManager {

    /**
     * What an image list holds: a volume, which media (1 = images), the order (2 = newest first)
     * and an optional bucket.
     */
    public static class ImageListParam {
        /**
         * Compared with StorageType.INTERNAL in makeImageList; any other value reads the external
         * volume.
         */
        int storageType;
        int inclusion;
        int sort;
        String bucketId;
        /**
         * Set only by getEmptyImageListParam; it makes makeImageList use a count of zero without
         * querying.
         */
        boolean isEmpty;
    }

    public static ImageListParam getEmptyImageListParam() {
        ImageListParam param = new ImageListParam();
        param.isEmpty = true;
        return param;
    }

    public static ImageListParam getImageListParam(int storageType, int inclusion, int sort,
            String bucketId) {
        ImageListParam param = new ImageListParam();
        param.storageType = storageType;
        param.inclusion = inclusion;
        param.sort = sort;
        param.bucketId = bucketId;
        return param;
    }

    public static ImageList makeImageList(ContentResolver cr, ImageListParam param) {
        Uri uri = param.storageType == StorageType.INTERNAL ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // A sort of 2 orders by date taken descending, then _id descending; any other value sorts
        // both ascending. The _id key orders photos taken at the same moment.
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + (param.sort == 2 ? " DESC" : " ASC")
                + ", " + MediaStore.Images.Media._ID + (param.sort == 2 ? " DESC" : " ASC");
        // An empty parameter set lists nothing.
        int count = param.isEmpty ? 0 : countImages(cr, uri, param.bucketId);
        return new ImageCursorList(new ImageListOptions(), cr, -1, param.storageType, uri, null,
                param.bucketId, -1, sortOrder, count);
    }

    private static int countImages(ContentResolver cr, Uri uri, String bucketId) {
        // Fetches only the _id column, since only the row count is used. With a null bucketId
        // there is no selection, so every image on the volume counts.
        Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media._ID },
                bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + " = ?",
                bucketId == null ? null : new String[] { bucketId }, null);
        // A provider that returns no cursor counts as zero images.
        if (cursor == null)
            return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean scanning = false;
        // Only a single-row answer whose volume is "external" counts as scanning. No cursor, no
        // row or several rows all give false.
        Cursor cursor = cr.query(MediaStore.getMediaScannerUri(),
                new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                scanning = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return scanning;
    }

    public static boolean queryMediaState(ContentResolver cr) {
        return isMediaScannerScanning(cr);
    }
}
