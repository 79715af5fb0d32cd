/*
 * Declares a gallery image list that can be read by position or Uri, searched for an index, and
 * closed.
 */
package solrivo.picmotion.view.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList
{
	int getCount();
	CountedImages getImageAt(int position);
	HashMap<String, String> getBucketIds();
	CountedImages getImageForUri(Uri uri);
	int getImageIndex(CountedImages image);
	
	boolean isEmpty();
	void close();
	/**
	 * Both removal methods return a boolean result.
	 */
	boolean removeImageAt(int index);
	boolean removeImage(CountedImages gImage);
}
