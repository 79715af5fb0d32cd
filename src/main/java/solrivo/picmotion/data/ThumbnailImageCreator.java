package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ThumbnailImage: createFromParcel delegates to the ThumbnailImage(Parcel)
 * constructor, and newArray allocates an empty typed array.
 */
final class ThumbnailImageCreator implements Parcelable.Creator<ThumbnailImage> {
	public ThumbnailImage readThumbnailImage(Parcel parcel) {
		return new ThumbnailImage(parcel);
	}

	public ThumbnailImage[] newThumbnailImageArray(int size) {
		return new ThumbnailImage[size];
	}

	@Override
	public ThumbnailImage createFromParcel(Parcel source) {
		return readThumbnailImage(source);	
	}

	@Override
	public ThumbnailImage[] newArray(int size) {
		return newThumbnailImageArray(size);	
	}
}
