/*
 * Holds one picked image, as original and thumbnail references, together with its on-screen
 * transform: scale, angle, translation and selection state. Sizes come from the original, measured
 * against a max size that is cached the first time a context is given. When both sides of the
 * original exceed twice that max size, the image counts as half-size, and getSampleSize,
 * getScaledWidth and getScaledHeight all apply that same test. fitToSize uses the scaled sizes to
 * pick a scale and a centre position. The Parcel constructor reads the fields in the order
 * writeToParcel writes them.
 */
package solrivo.picmotion.data;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class encapsulates a reference to an image and its transformation attributes.
 */
public class ImagePath implements Parcelable {	

	public ThumbnailImage thumbnail;
	public OriginalImage original;

	private Point point;
	private boolean selected;
	/**
	 * Set by the constructor and written first to the parcel.
	 */
	public long timestamp;

	/**
	 * 0 means not yet computed, and getMaxSize fills it in on its first call with a non-null
	 * context.
	 */
	private int maxSize;
	private float scale = 1.0f;
	private float angle = 0.0f;
	private float translateX = 0.0f;
	private float translateY = 0.0f;
	/**
	 * Set to true by fitToSize only when both scaled sides are nonzero.
	 */
	private boolean scaled = false;

	public static Parcelable.Creator<ImagePath> CREATOR = new ImagePathCreator();

	public ImagePath(long stamp) {
		timestamp = stamp;
	}

	public ImagePath(Parcel parcel) {
		timestamp = parcel.readLong();
		original =  parcel.readParcelable(OriginalImage.class.getClassLoader());
		thumbnail =  parcel.readParcelable(ThumbnailImage.class.getClassLoader());
		maxSize = parcel.readInt();

		selected = parcel.readInt() == 1;
		scale = parcel.readFloat();
		angle = parcel.readFloat();

		translateX = parcel.readFloat();
		translateY = parcel.readFloat();
		scaled = parcel.readInt() == 1 ;
	}

	public int getExifRotation() {
		return original.exifRotation;
	}

	public int getMaxSize(Context context) {

		// Without a context, 640 is returned and nothing is cached, so a later call with a context
		// still computes and stores the value.
		if(context == null) {
			return 640;
		}

		if(maxSize == 0) {
			VideoConfig vc = (new Preferences(context)).getVideoConfig();
			// With the default 640x640 VideoConfig, this stores 640.
			this.maxSize = Math.min(vc.width, vc.height);
		}
		return maxSize;
	}

	public void fitToSize(Context context, float baseVideoSize) {

		if(original == null)
			return;

		int w = getScaledWidth(context);
		int h = getScaledHeight(context);

		// Scales so the shorter side fills baseVideoSize: a scaled 1200x800 with a base of 640
		// gives 640/800 = 0.8. A zero side resets the scale to 1 and leaves scaled as it was.
		if(w != 0 && h != 0) {
			if(w >= h)
				setScale(baseVideoSize / h);
			else 
				setScale(baseVideoSize / w);

			scaled = true;
		}else {
			setScale(1.0f);
		}

		// Both translations are set to the centre of a square of side baseVideoSize.
		setTranslateX(baseVideoSize / 2.0f);
		setTranslateY(baseVideoSize / 2.0f);	
	}

	public void setScale(float scale) {
		// Scale is capped at 8, and there is no lower bound.
		this.scale = Math.min(scale, 8.0f) ;
	}

	public int getSampleSize(Context context) {

		if(original == null)
			return 1;

		// With maxSize 640 the threshold is 1280, so a 2000x1500 original returns 2, and a
		// 2000x1000 one returns 1 because both sides must exceed the threshold.
		int newSize = this.getMaxSize(context) * 2;
		if(original.getWidth() > newSize && original.getHeight() > newSize) {
			return 2;
		}

		return 1;
	}	

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getScaledWidth(Context context) {

		if (original == null)
			return 0;

		int newSize = this.getMaxSize(context) * 2;
		if(original.getWidth() > newSize && original.getHeight() > newSize) {
			// This halving matches sample size 2 in getSampleSize, so the two conditions must stay
			// identical.
			return original.getWidth()/2;
		}

		return original.getWidth();
	}

	public void select() {
		this.selected = true;
	}

	public void setTranslateX(float translateX) {
		this.translateX = translateX;
	}

	public String getPath() {
		return original == null ? null : original.getPath();
	}

	public int getScaledHeight(Context context) {
		if (original == null)
			return 0;

		int newSize = this.getMaxSize(context) * 2;
		if(original.getWidth() > newSize && original.getHeight() > newSize) {
			return original.getHeight()/2;
		}

		return original.getHeight();
	}

	public void setTranslateY(float translateY) {
		this.translateY = translateY;
	}

	public String getThumbnailPath() {
		return thumbnail == null ? null: thumbnail.getPath();
	}

	public float getOffsetX(Context context) {
		// Half of the scaled width at the current scale.
		return (this.getScaledWidth(context) * this.getScale())/2.0f; 
	}

	/**
	 * Half of the scaled height at the current scale: a scaled height of 800 with scale 0.8 gives
	 * 320.
	 */
	public float getOffsetY(Context context) {
		return (this.getScaledHeight(context) * this.getScale())/2.0f; 
	}

	/**
	 * Clears only angle and selection; scale, translation and the scaled flag stay.
	 */
	public void reset() {
		angle = 0;
		selected = false;
	}

	public float getScale() {
		return scale;
	}

	public float getAngle() {
		return angle;
	}

	public Point getPoint() {
		return point;
	}

	public float getTranslateX() {		
		return translateX;
	}

	public float getTranslateY() {
		return translateY;
	}
	
	public boolean isScaled() {
		return scaled;
	}

	@Override
	public String toString() {
		return timestamp + " - " + original.toString();	
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor; booleans are written as 1 or 0, and
		// point is not written.
		dest.writeLong(timestamp);
		dest.writeParcelable(original, flags);
		dest.writeParcelable(thumbnail, flags);
		dest.writeInt(maxSize);
		dest.writeInt(selected ? 1 : 0);
		dest.writeFloat(scale);
		dest.writeFloat(angle);
		dest.writeFloat(translateX);
		dest.writeFloat(translateY);
		dest.writeInt(scaled ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
