/*
 * Holds the edit state of one image being cropped: its source path, a thumbnail, the scale,
 * rotation and translation applied to it, and the bitmap's pixel size, all through plain getters
 * and setters that store values as given with no checks.
 */
package solrivo.picmotion.data;

import android.graphics.Bitmap;

public class CropImage {
	private String imagePath;
	private Bitmap thumbImage;
	/**
	 * Starts at identity, with scale 1, no rotation and no offset, so an untouched image maps to
	 * itself.
	 */
	private float scale = 1.0f;
	private float rotationDegrees = 0.0f;
	private float translateX = 0.0f;
	private float translateY = 0.0f;
	private int bitmap_width = 0;
	private int bitmap_height = 0;
	
	
	/**
	 * Public flag that callers set directly; no method here reads or changes it.
	 */
	public boolean isInit = false;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getThumbImage() {
		return thumbImage;
	}

	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getRotationDegrees() {
		return rotationDegrees;
	}

	public void setRotationDegrees(float rotationDegrees) {
		this.rotationDegrees = rotationDegrees;
	}

	public float getTranslateX() {
		return translateX;
	}

	public void setTranslateX(float translateX) {
		this.translateX = translateX;
	}

	public float getTranslateY() {
		return translateY;
	}

	public void setTranslateY(float translateY) {
		this.translateY = translateY;
	}

	public int getBitmap_width() {
		return bitmap_width;
	}

	public void setBitmap_width(int bitmap_width) {
		this.bitmap_width = bitmap_width;
	}

	public int getBitmap_height() {
		return bitmap_height;
	}

	public void setBitmap_height(int bitmap_height) {
		this.bitmap_height = bitmap_height;
	}

	

}
