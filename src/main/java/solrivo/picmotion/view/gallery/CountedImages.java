/*
 * One photo, read-only: its id as a selection key, its file path, content Uri and capture date,
 * and ways to load its pixels small or full size.
 */
package solrivo.picmotion.view.gallery;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One image of an ImageList. getSize() is the key the grid selects it by: the media store id.
 */
public interface CountedImages {
    long getSize();

    String getPath();

    Uri getUri();

    long getDateTaken();

    Bitmap getThumbnail();

    Bitmap getFullImage();
}
