package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represent thumbnail image of the draft.
 * @see BaseImage
 */
public class ThumbnailImage extends BaseImage {

	public static Parcelable.Creator<ThumbnailImage> CREATOR = new ThumbnailImageCreator();

	public ThumbnailImage(long id, String path, int width, int height) {
		super(id, path, width, height);
	}

	/**
	 * Adds no fields, so the parcel layout is exactly BaseImage's.
	 */
	public ThumbnailImage (Parcel parcel) {
		super(parcel);
	}
}
