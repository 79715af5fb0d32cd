/*
 * A parcelable record of one media store image: its id, file path, and width and height in pixels.
 * Only path, width and height have getters. The parcel form is four values, written in the order
 * long, string, int, int.
 */
package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image file in the media store: its id, path and size.
 * @see OriginalImage
 * @see ThumbnailImage
 */
public class BaseImage implements Parcelable {
	private long id;
	private String path;
	private int width;
	private int height;

	/**
	 * Android finds this static field by name when it rebuilds a BaseImage from a parcel.
	 */
	public static Parcelable.Creator<BaseImage> CREATOR = new BaseImageCreator();

	public BaseImage() {}

	public BaseImage(long id, String path, int width, int height) {
		this.id = id;
		this.path = path;
		this.width = width;
		this.height = height;
	}

	/**
	 * Read order must match writeToParcel.
	 */
	public BaseImage(Parcel parcel) {
		id = parcel.readLong();
		path = parcel.readString();
		width = parcel.readInt();
		height = parcel.readInt();
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any new field must be written here and read in the Parcel constructor at the same
		// position, or every value after it is read shifted.
		dest.writeLong(id);
		dest.writeString(path);
		dest.writeInt(width);
		dest.writeInt(height);
	}
}
