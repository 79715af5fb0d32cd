package solrivo.picmotion.view.gallery;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList
{
	int getCount();
	/**
	 * The adapter accepts a null here and then shows no thumbnail.
	 */
	IImage getImageAt(int position);
	HashMap<String, String> getBucketIds();
	IImage getImageForUri(Uri uri);
	int getImageIndex(IImage image);
	
	boolean isEmpty();
	void close();
	boolean removeImageAt(int index);
	boolean removeImage(IImage gImage);
}
