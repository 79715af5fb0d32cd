/*
 * Wraps the base image list's query settings but reports a count fixed by the caller, so getCount
 * returns the constructor's count argument rather than anything the query finds.
 */
package solrivo.picmotion.view.gallery;

import android.content.ContentResolver;
import android.net.Uri;

public class ImageCursorList extends BaseImageList implements ImageList {
  private static final String[] PROJECTION = {"_id"};
  /**
   * Set once in the constructor and never changed, so the list size stays the same even if the
   * underlying media changes.
   */
  private int count;

  public ImageCursorList(ImageListOptions imageListOptions,
      ContentResolver cr, long selectedImageId, int storageType, Uri uri,
      String where, String bucketId, long indexLimit, String sortOrder, int count) {
    super(imageListOptions, cr, selectedImageId, storageType, uri, where, bucketId, indexLimit, sortOrder);
    this.count = count;
  }

  @Override
  public int getCount() {
    return count;
  }

}
