/*
 * Declares what a gallery grid reads: a count, items by index, extra strings, and release.
 */
package solrivo.picmotion.view.gallery;

import java.util.HashMap;

/**
 * A list of images from the media store.
 */
public interface ImageList {
    int getCount();

    CountedImages getItemAt(int index);

    void release();

    boolean isCountUnknown();

    HashMap<String, String> getExtras();
}
