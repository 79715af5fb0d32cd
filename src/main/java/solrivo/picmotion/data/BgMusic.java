/*
 * Background audio track of a draft, holding its file path, start offset, duration, bitrate and
 * whether it is picked music or a recording. Setters fill it in, and getFileExtension derives an
 * extension from the path's file name. writeToParcel and the Parcel constructor move it between
 * components, with the constructor reading the fields in exactly the order they are written.
 */
package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * @desc Represents a Background Music (BGM) of a PicMotion.
 *
 */
public class BgMusic implements Parcelable {

	private String musicPath;
	private long startTime;
	private long duration;
	private int bitrate = 128;
	private AudioType type = AudioType.MUSIC;
	private String title;
	/**
	 * Package-private and not part of the parcel, so a copy rebuilt from a Parcel has it at 0.
	 */
	int position;

	public static Parcelable.Creator<BgMusic> CREATOR = new BgMusicCreator();

	public BgMusic() {}

	/**
	 * Make a instance from the parcel. 
	 * @param parcel
	 * @see Parcelable
	 */
	public BgMusic (Parcel parcel) {
		musicPath = parcel.readString();			
		startTime = parcel.readLong();
		duration = parcel.readLong();
		bitrate = parcel.readInt();	

		// type travels as its ordinal, so this index must match the AudioType order used when
		// writing; a value outside the range throws ArrayIndexOutOfBoundsException.
		int val = parcel.readInt();
		type = AudioType.values()[val];	
	}

	public String getTitle() {
		return title;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(AudioType type) {
		this.type = type;
	}

	public String getFileExtension() {

		String exte = "";

		// A null, blank or dot-free path gives an empty string. The dot check covers the whole
		// path, but the extension comes only from the file name, so /a.b/song passes here and
		// still yields empty, while /music/track.mp3 gives mp3.
		if(musicPath != null && musicPath.trim().length() != 0
				&& musicPath.indexOf(".") >= 0)
		{

			File file = new File(musicPath);

			String name = file.getName();
			if(name.indexOf(".") >= 0) {
				exte = name.substring(name.lastIndexOf(".")+1);
			}
		}

		return exte;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public AudioType getType() {
		return type;
	}	

	public boolean isMusic() {
		return this.type == AudioType.MUSIC; 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getMusicPath() {
		return musicPath;
	}	
	
	public long getStartTime() {
		return startTime;
	}

	public long getDuration() {
		return duration;
	}

	@Override
	public String toString() {
		return "BgMusic [musicPath=" + musicPath + ", startTime=" + startTime
				+ ", duration=" + duration + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (path, start, duration, bitrate, type ordinal) must match the Parcel
		// constructor; title and position are not written.
		dest.writeString(musicPath);
		dest.writeLong(startTime);
		dest.writeLong(duration);
		dest.writeInt(bitrate);
		dest.writeInt(type.ordinal());
	}
}
