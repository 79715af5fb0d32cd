/*
 * Looks up images in the external MediaStore by id and builds ImagePath records. Each record pairs
 * the original image's path, dimensions, byte size and EXIF rotation with its thumbnail, if one
 * exists. getOriginalImage fills missing dimensions with a bounds-only decode and adjusts them
 * from EXIF data, while getThumbnailImage queries the thumbnails table by image id. getImagePaths
 * and generateImagePath combine the two and skip ids that have no original row.
 */
package solrivo.picmotion.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import solrivo.picmotion.data.ImagePath;
import solrivo.picmotion.data.OriginalImage;
import solrivo.picmotion.data.ThumbnailImage;
import solrivo.picmotion.log.Logger;

public class MediaImageManager {

    private Context context;

    public MediaImageManager(Context context) {
        this.context = context;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270; normal, flipped, unknown or unreadable
     * values give 0. getAttributeInt returns defaultOrientation when the tag is absent, and that
     * value then passes through the same switch.
     */
    public int readExifRotation(String path, int defaultOrientation) {

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, defaultOrientation);
            int result;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                default:
                    result = 0;
            }

            return result;

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Keeps the input order. An id with no original row is dropped, while a missing thumbnail only
     * leaves thumbnail null.
     */
    public List<ImagePath> getImagePaths(long[] ids) {
        List<ImagePath> pathList = new ArrayList<ImagePath>();

        Logger.logWarning("MediaImageManager", "----- getListAbsulateImagePath -----");
        for (long id : ids) {
            Logger.logWarning("MediaImageManager", "id :" + id);
            OriginalImage originalImage = getOriginalImage(id);
            ThumbnailImage thumbnailImage = getThumbnailImage(id);

            if (originalImage != null) {
                ImagePath imagePath = new ImagePath(id);
                imagePath.original = originalImage;
                imagePath.thumbnail = thumbnailImage;

                pathList.add(imagePath);
                Logger.logInfo("ADD IMAGE : " + imagePath.toString());
            }
        }
        return pathList;
    }

    @SuppressLint("InlinedApi")
    public OriginalImage getOriginalImage(long imageId) {

        String width = MediaStore.Images.Media.WIDTH;
        String height = MediaStore.Images.Media.HEIGHT;

        // Column order matters, because the reads below use indexes 0 to 5 in this order.
        String[] projection = {BaseColumns._ID, MediaStore.Images.Media.DATA, width, height, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION};
        String selection = BaseColumns._ID + " = " + imageId;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        // Returns null when the query yields no cursor, no row, or a row whose id differs from the
        // requested one.
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            long id = cursor.getLong(0); //ORIGINAL_IMAGE_ID
            String absulateImagePath = cursor.getString(1);// ORIGINAL_PICTURE_PATH

            Logger.logWarning("MediaImageManager", "absulateImagePath ::::::::" + absulateImagePath);

            int pic_width = cursor.getInt(2);
            int pic_height = cursor.getInt(3);
            long size = cursor.getLong(4);

            int orientationDegree = cursor.getInt(5);

            cursor.close();
            if (id == imageId) {
                // A zero stored width or height is replaced by the file's decoded bounds. Because
                // only bounds are decoded, outWidth and outHeight are set without allocating
                // pixels.
                if (pic_width == 0 || pic_height == 0) {
                    //read from file stream

                    BitmapFactory.Options option = new BitmapFactory.Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(absulateImagePath, option);

                    pic_width = option.outWidth;
                    pic_height = option.outHeight;

                }

                //getExif Rotation
                int exifDegree = readExifRotation(absulateImagePath, orientationDegree);

                // At 90 or 270 degrees the stored dimensions are swapped, so a 4000x3000 entry
                // becomes 3000x4000.
                if (exifDegree == 90 || exifDegree == 270) {

                    // rotated by 90 or 270 degrees: swap width and height
                    int temp = pic_width;
                    pic_width = pic_height;
                    pic_height = temp;
                } else {
                    // read width from Exif
                    int exifWidth = readExifWidth(absulateImagePath, pic_width);

                    // Otherwise, a positive EXIF width that differs from the stored width becomes
                    // the width, and the stored width becomes the height. For example, stored
                    // 3000x4000 with an EXIF width of 4000 gives 4000x3000.
                    if (exifWidth != pic_width && exifWidth > 0) {
                        pic_height = pic_width;
                        pic_width = exifWidth;
                    }
                }

                OriginalImage originalImage = new OriginalImage(id, absulateImagePath, pic_width, pic_height, size);
                originalImage.exifRotation = exifDegree;

                return originalImage;
            }
        }
        return null;
    }

    /**
     * Returns the EXIF image width, or defaultWidth when the tag is missing or the file cannot be
     * read.
     */
    public int readExifWidth(String path, int defaultWidth) {

        try {
            ExifInterface exif = new ExifInterface(path);

            return exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, defaultWidth);

        } catch (IOException e) {
            e.printStackTrace();
            return defaultWidth;
        }

    }


    /**
     * Uses the first thumbnail row for the image id. No cursor, no row or any exception gives
     * null, and an opened cursor is closed in the finally block.
     */
    public ThumbnailImage getThumbnailImage(long originalImageId) {

        Logger.logWarning("MediaImageManager", "----- getThumbnailImage id :" + originalImageId);

        String[] projection = {BaseColumns._ID, MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.WIDTH, MediaStore.Images.Thumbnails.HEIGHT};
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = " + originalImageId;
        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    String absulateImagePath = cursor.getString(1);// THUMBNAIL_PICTURE_PATH
                    int pic_width = cursor.getInt(2);
                    int pic_height = cursor.getInt(3);
                    cursor.close();
                    return new ThumbnailImage(originalImageId, absulateImagePath, pic_width, pic_height);
                }else{
                    return null;
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }

        return null;

    }

    /**
     * Single-id form of getImagePaths: returns null when the original image is missing, and the
     * thumbnail may be null.
     */
    public ImagePath generateImagePath(long imageId) {
        Logger.logWarning("MediaImageManager", "----- generateImagePathObj -----");
        ImagePath result = null;

        OriginalImage originalImage = getOriginalImage(imageId);
        ThumbnailImage thumbnailImage = getThumbnailImage(imageId);

        if (originalImage != null) {
            result = new ImagePath(imageId);
            result.original = originalImage;
            result.thumbnail = thumbnailImage;
        }

        return result;
    }

}
