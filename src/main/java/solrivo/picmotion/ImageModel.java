/*
 * Plain holder for one image entry: three URL strings, a position, a bitmap and a selection flag,
 * with toString printing all of them. selected is a boxed Boolean, so getSelected returns null
 * until setSelected is called, and unboxing that null throws.
 */
package solrivo.picmotion;

import android.graphics.Bitmap;

public class ImageModel {

	private String urlThumbnail;
	private String urlLow;
	private String urlStandard;
	private int position;
	private Bitmap bitmap;
	private Boolean selected;

	public String getUrlThumbnail() {
		return urlThumbnail;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public void setUrlThumbnail(String urlThumbnail) {
		this.urlThumbnail = urlThumbnail;
	}

	public String getUrlStandard() {
		return urlStandard;
	}

	public void setUrlLow(String urlLow) {
		this.urlLow = urlLow;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setUrlStandard(String urlStandard) {
		this.urlStandard = urlStandard;
	}


	@Override
	public String toString() {
		return "ImageModel [urlThumbnail=" + urlThumbnail + ", urlLow="
				+ urlLow + ", urlStandard=" + urlStandard + ", position="
				+ position + ", bitmap=" + bitmap + ", isSelected=" + selected
				+ "]";
	}

}
