package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for OriginalImage: createFromParcel delegates to the OriginalImage(Parcel)
 * constructor, and newArray allocates an empty typed array.
 */
final class OriginalImageCreator implements Parcelable.Creator<OriginalImage> {
	public OriginalImage readOriginalImage(Parcel parcel) {
		return new OriginalImage(parcel);
	}
	public OriginalImage[] newOriginalImageArray(int size) {
		return new OriginalImage[size];
	}

	@Override
	public OriginalImage createFromParcel(Parcel source) {
		return readOriginalImage(source);	
	}

	@Override
	public OriginalImage[] newArray(int size) {
		return newOriginalImageArray(size);	
	}
}
