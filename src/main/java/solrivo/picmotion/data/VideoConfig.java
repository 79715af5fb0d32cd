/*
 * Fixed video export defaults; Preferences returns a new one each time, and ImagePath takes the
 * smaller of width and height.
 */
package solrivo.picmotion.data;

public class VideoConfig {
	public int frameRate = 30;
	public float maxLongSide = 2048f;
	public float maxShortSide = 800f;
	public String codec = "libx264";
	public int width = 640;
	public int height = 640;
	public int keyFrameInterval = 64;
}
