/*
 * Runs one media store query in the constructor and serves items by moving the shared cursor to
 * the requested row. Each item copies its row's id, path and date, so it stays valid after the
 * cursor moves, and loads bitmaps only when asked. The cursor stays open until release(); after
 * that the count is 0 and every item is null.
 */
package solrivo.picmotion.view.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * An ImageList over a media store cursor, optionally limited to one bucket. Each item's
 * getSize() is its _ID.
 */
public abstract class BaseImageList implements ImageList {

    /**
     * getItemAt reads columns by index, so this order must stay id, path, date taken.
     */
    private static final String[] PROJECTION = { MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN };

    protected final ContentResolver resolver;
    protected final Uri baseUri;
    private Cursor cursor;

    public BaseImageList(ImageListOptions options, ContentResolver cr, long selectedImageId,
            int storageType, Uri uri, String where, String bucketId, long indexLimit, String sortOrder) {
        resolver = cr;
        baseUri = uri;
        String[] args = null;
        // The caller's where clause is wrapped in parentheses so that any OR in it does not bind
        // with the added AND. For example, "a OR b" becomes "(a OR b) AND bucket_id = ?". The
        // bucket id is passed as a selection argument.
        if (bucketId != null) {
            where = (where == null ? "" : "(" + where + ") AND ") + MediaStore.Images.Media.BUCKET_ID + " = ?";
            args = new String[] { bucketId };
        }
        // An indexLimit of 0 or less means no limit. For example, 50 adds " LIMIT 50" to the sort
        // order.
        if (indexLimit > 0) {
            sortOrder = sortOrder + " LIMIT " + indexLimit;
        }
        // The query can return null, so every method checks the cursor before use.
        cursor = cr.query(uri, PROJECTION, where, args, sortOrder);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public CountedImages getItemAt(int index) {
        // moveToPosition returns false for an index out of range, and the item is then null.
        if (cursor == null || !cursor.moveToPosition(index))
            return null;
        return new CursorImage(cursor.getLong(0), cursor.getString(1), cursor.getLong(2));
    }

    @Override
    public void release() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public boolean isCountUnknown() {
        return false;
    }

    @Override
    public HashMap<String, String> getExtras() {
        // Returns a new empty map on each call.
        return new HashMap<String, String>();
    }

    private class CursorImage implements CountedImages {
        final long id;
        final String path;
        final long dateTaken;

        CursorImage(long id, String path, long dateTaken) {
            this.id = id;
            this.path = path;
            this.dateTaken = dateTaken;
        }

        @Override
        public long getSize() {
            return id;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public Uri getUri() {
            // The item's content Uri is the base Uri with the id appended, for example the base
            // Uri followed by /42.
            return ContentUris.withAppendedId(baseUri, id);
        }

        @Override
        public long getDateTaken() {
            return dateTaken;
        }

        @Override
        public Bitmap getThumbnail() {
            // Blocks the calling thread while the media store finds or makes a MINI_KIND
            // thumbnail.
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        }

        @Override
        public Bitmap getFullImage() {
            // Decodes the file at full resolution; BitmapFactory returns null when the file cannot
            // be decoded.
            return BitmapFactory.decodeFile(path);
        }
    }
}
