package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ImagePath: createFromParcel delegates to the ImagePath(Parcel)
 * constructor, and newArray allocates an empty typed array.
 */
final class ImagePathCreator implements Parcelable.Creator<ImagePath> {
	public ImagePath readImagePath(Parcel parcel) {
		return new ImagePath(parcel);
	}

	public ImagePath[] newImagePathArray(int size) {
		return new ImagePath[size];
	}

	@Override
	public ImagePath createFromParcel(Parcel source) {
		return readImagePath(source);	
	}

	@Override
	public ImagePath[] newArray(int size) {
		return newImagePathArray(size);	
	}
}
