package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Image: createFromParcel delegates to the Image(Parcel) constructor, and
 * newArray allocates an empty typed array.
 */
final class ImageCreator implements Parcelable.Creator<Image> {
	public Image readImage(Parcel parcel) {
		return new Image(parcel);
	}

	public Image[] newImageArray(int size) {
		return new Image[size];
	}

	@Override
	public Image createFromParcel(Parcel source) {
		return this.readImage(source);	
	}

	@Override
	public Image[] newArray(int size) {
		return this.newImageArray(size);	
	}
}
