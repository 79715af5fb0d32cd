/*
 * Parcelable creator for BaseImage: createFromParcel delegates to the BaseImage(Parcel)
 * constructor, and newArray allocates an empty typed array, each through a named helper.
 */
package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseImageCreator implements Parcelable.Creator<BaseImage> {
	public BaseImage readBaseImage(Parcel parcel) {
		return new BaseImage(parcel);
	}
	public BaseImage[] newBaseImageArray(int size) {
		return new BaseImage[size];
	}

	@Override
	public BaseImage createFromParcel(Parcel source) {
		return readBaseImage(source);	
	}

	@Override
	public BaseImage[] newArray(int size) {
		return newBaseImageArray(size);	
	}
}
