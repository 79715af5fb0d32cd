/*
 * A video project in progress, holding its images, background music, export path, layout and
 * sequence numbers, title, timestamp and a random seed. buildKey joins several of these into a
 * string, and updateKey stores it; getKey returns that stored value, which is also what gets
 * parceled. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them. currentScreen and currentStep are not parceled.
 */
package solrivo.picmotion.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

public class VideoDraft implements Parcelable {	
	private ArrayList<Image> images;

	private BgMusic music;
	private String exportPath;
	private String tag;
	private int sequence = 0;
	private int layout = -2;
	private int seed;    
	private String title;
	private String key;

	private long timestamp;
	private int currentScreen;
	private int currentStep;

	public static Parcelable.Creator<VideoDraft> CREATOR = new VideoDraftCreator();

	public VideoDraft() {}

	public VideoDraft(Parcel parcel) {
		// A null parcel leaves an empty draft whose images list is null.
		if(parcel == null)
			return;

		images = new ArrayList<Image>();
		parcel.readTypedList(images, Image.CREATOR);
		music = parcel.readParcelable(BgMusic.class.getClassLoader());
		exportPath = parcel.readString();
		sequence = parcel.readInt();
		layout = parcel.readInt();
		seed = parcel.readInt();    	
		title = parcel.readString();  
		key = parcel.readString();  
		timestamp = parcel.readLong();
		tag = parcel.readString();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}

	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}	

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}	

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}

	public void setMusic(BgMusic music) {
		this.music = music;
	}

	public String getKey() {
		return this.key;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;	
	}	

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}	

	// True if any image's duration differs from an even split of the given duration.
	public boolean containsDuration(long duration) {

		if(this.images == null || this.images.size() <= 0)
			return false;

		// Uses integer division: 10000 over 3 images gives 3333, so images at 3333 each return
		// false, and any other value returns true.
		long eachDuration = duration / this.images.size();

		for (Image image : this.images) {
			if(image.getDuration() != eachDuration)
				return true;
		}

		return false;
	}

	public void updateKey() {
		this.key = this.buildKey();
	}

	public String buildKey() {
		StringBuilder keybuilder = new StringBuilder();
		// The duration flag is computed with timestamp as the total. For title Trip, sequence 2,
		// layout -2, 3 images and no music, the key is Trip-2--2-3-none-flag-timestamp.
		keybuilder.append(this.title).append("-").append(this.sequence).append("-").
		append(layout).append("-").append(images != null ? images.size() :0).append("-").
		append(music != null ? music.getMusicPath() : "none").
		append("-").append(containsDuration(timestamp)).
		append("-").append(timestamp);
		return keybuilder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getTitle() {
		return this.title;
	}

	public int getSeed() {    	
		// A seed of 0 or less counts as unset and is drawn lazily; nextInt(5000) can return 0, in
		// which case the next call draws again.
		if(seed <= 0) {
			randomizeSeed();
		}

		return this.seed;
	}

	public void randomizeSeed() {
		this.seed = new Random().nextInt(5000);
	}

	public int getSequence() {
		return this.sequence;
	}

	public int getLayout() {
		return this.layout;
	}

	public long getTotalDuration() {
		long duration = 0;

		// Returns 0 when there are no images; otherwise it adds every image's duration.
		if (this.images != null && this.images.size() > 0) {
			for (Image img : this.images) {
				duration = duration + img.getDuration();
			}
		}

		return duration;
	}

	public ArrayList<Image> getImages() {
		return this.images;
	}

	public BgMusic getMusic() {
		return this.music;
	}

	/**
	 * Counts images whose source is null or anything other than "instagram"; images must not be
	 * null.
	 */
	public int countNonInstagram() {
		int counter = 0;
		for (Image image : this.getImages()) {
			if (image.getSource() == null || !image.getSource().equals("instagram")) {
				counter++;
			}
		}
		return counter;
	}

	public int countInstagram() {
		int counter = 0;
		for (Image image : this.getImages()) {
			// Counts only images whose source is exactly "instagram"; images must not be null.
			if (image.getSource() != null && image.getSource().equals("instagram")) {
				counter++;
			}
		}
		return counter;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(images);    	
		// Music is always written with flags 0, whatever flags were passed in.
		dest.writeParcelable(this.music, 0);
		dest.writeString(this.exportPath);
		dest.writeInt(sequence);
		dest.writeInt(layout);
		dest.writeInt(seed);    	
		dest.writeString(this.title);    	
		dest.writeString(this.key);    	
		dest.writeLong(this.timestamp);
		dest.writeString(this.tag);
	}
}
