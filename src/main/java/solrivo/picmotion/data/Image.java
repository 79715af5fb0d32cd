/*
 * One image entry of a video draft, holding its file path, an optional display name and source
 * tag, a display duration and a file size. The file name, the extension and a file Uri key are all
 * derived from the path. The Parcel constructor reads the fields in the same order writeToParcel
 * writes them.
 */
package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a video draft, with its display duration.
 */
public class Image implements Parcelable {
	private String path;
	private String displayName;
	private String source;
	/**
	 * Starts at 1 until set, and VideoDraft sums these values for its total duration.
	 */
	private long duration = 1;
	private long fileSize;

	public static Parcelable.Creator<Image> CREATOR = new ImageCreator();

	public Image() {}

	public Image(Parcel parcel) {
		path = parcel.readString();
		duration = parcel.readLong();
		fileSize = parcel.readLong();
		displayName = parcel.readString();
		source = parcel.readString();
	}

	public String getSource() {
		return source;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Takes the text after the last dot of the file name, so /pics/a.b.jpg gives jpg and a name
	 * without a dot gives an empty string.
	 */
	public String getExtension() {	    
		String filePath = this.getFileName();
		String exte = "";
		if(filePath.indexOf(".") >= 0) {
			exte = filePath.substring(filePath.lastIndexOf(".")+1);
		}
		return exte;
	}

	public void setPath(String path) {
		this.path = path;        
	}


	public String getDisplayName() {
		return displayName == null ? path : displayName; 
	}

	public String getPath() {
		return path;
	}

	/** The image's file as a Uri string. */
	public String getKey() {
		return android.net.Uri.fromFile(new java.io.File(path)).toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getFileName() {
		// When the path has no slash, lastIndexOf returns -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/')+1);        
	}

	public long getDuration() {
		return duration;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeLong(duration);
		dest.writeLong(fileSize);
		dest.writeString(displayName);
		dest.writeString(source);
	}
}
