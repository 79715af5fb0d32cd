/*
 * ImageList over exactly one image, a UriImage built from the given uri. Only index 0 returns it,
 * and any other index gives null.
 */
package solrivo.picmotion.view.gallery;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.HashMap;

public class SingleItemSource implements ImageList {
    private CountedImages item;
    private Uri uri;

    public SingleItemSource(ContentResolver resolver, Uri uri) {
        this.uri = uri;
        this.item = new UriImage(this, resolver, uri);
    }

    @Override
    public CountedImages getItemAt(int index) {
        return index == 0 ? item : null;
    }

    @Override
    public void release() {
        // Afterwards getItemAt(0) returns null, while getCount still reports 1.
        this.item = null;
        this.uri = null;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isCountUnknown() {
        return false;
    }

    @Override
    public HashMap<String, String> getExtras() {
        // Extras are not supported; callers get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
}
