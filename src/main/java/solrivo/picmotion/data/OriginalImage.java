/*
 * Full-size source image that extends BaseImage with a file size and an EXIF rotation. These two
 * fields are written after the base fields, so the Parcel constructor must run super(parcel)
 * before reading them.
 */
package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represent the original path images. 
 * @see ThumbnailImage
 */
public class OriginalImage extends BaseImage implements Parcelable  {
	public long fileSize;
	/**
	 * No constructor sets this, so it stays 0 unless assigned directly; ImagePath.getExifRotation
	 * reads it.
	 */
	public int exifRotation;

	public static Parcelable.Creator<OriginalImage> CREATOR = new OriginalImageCreator();

	public OriginalImage() { 
		super();
	}

	public OriginalImage(long id, String path, int width, int height, long fileSize) {
		super(id, path, width, height);
		this.fileSize = fileSize;
	}

	public OriginalImage(Parcel parcel) {
		super(parcel);
		fileSize = parcel.readLong();
		exifRotation = parcel.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// File size is shown in decimal megabytes, so 2500000 bytes prints as 2.5M.
		String size = fileSize / 1000000f + "M";
		return getPath() + " -- " + getWidth() + "," + getHeight()  + " -- " +  size;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(fileSize);
		dest.writeInt(exifRotation);
	}
}
