/*
 * Shows a row of thumbnails, one ImageView per image whose bitmap loads, each on a random
 * background colour. The views are built by setListImageUriPath, or by the first onMeasure once a
 * list is set; while the view has no usable size, buildImages clears layoutDone so a later measure
 * retries. Child sizes are then set either evenly with one selected child enlarged
 * (layoutChildren) or in proportion to each image's duration (layoutByDuration).
 */
package solrivo.picmotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import solrivo.picmotion.util.BitmapHelper;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.log.Logger;

public class ImageTimingView extends LinearLayout {

	private List<Image> images;
	private List<BitmapImagePair> imageItems;
	/**
	 * Height kept free above the thumbnails: children get the measured height minus this, and the
	 * selected child gets it back.
	 */
	private final int padding = (int) DeviceUtils.dpToPx(getContext(), 20);
	/**
	 * Extra width for the selected child: height minus the per-image width, never below 0; a 600
	 * by 100 view with 10 images gives 100 - 60 = 40.
	 */
	private int spacing;
	/* Notified once the image views have been built */
	public CompletionCallback timingListener;
	private int selectedIndex = -1;
	/**
	 * False means the next onMeasure builds the views; buildImages sets it back to false when the
	 * size is still zero.
	 */
	private boolean layoutDone = false;
	private Random random = new Random();

	public ImageTimingView(Context context) {
		super(context);
	}

	public ImageTimingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageTimingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private ImageView createImageView(Bitmap bmp){
		ImageView imgTime = new ImageView(getContext());
		imgTime.setImageBitmap(bmp);
		imgTime.setBackgroundColor(randomColor());
		imgTime.setScaleType(ImageView.ScaleType.FIT_XY);
		return imgTime;
	}
	
	/**
	 * Any failure while resizing is silently ignored.
	 */
	private void resizeChild(int pos, int w, int h){
		try {
			resizeView(getChildAt(pos), w, h, true);
		} catch (Exception e) {}
	}
	
	/**
	 * Lays out every child with the new selection, then also animates v from its measured size to
	 * that size plus spacing and padding.
	 */
	private void zoomImageView(int pos, ImageView v){
		selectedIndex = pos;
		layoutChildren();
		if(v != null){
			int oldW = v.getMeasuredWidth() ;
			int oldH = v.getMeasuredHeight() ;
			int w = oldW + spacing;
			int h = oldH + padding; 
			Animation anim = new SizeAnimation(v, oldW, oldH, w, h);
			v.startAnimation(anim);
			Logger.logDebug("animateScaleZoomImageView ... "+pos);
		}
	}

	private void resizeView(View v, int w, int h, boolean isAnimation) {
		if(v!= null && v instanceof ImageView){
			if (isAnimation) {
				Animation anim = new SizeAnimation(v, w, h);
				v.startAnimation(anim);
			} else {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
				p.width = w;
				p.height = h;
				v.setLayoutParams(p);
			}
		}
	}

	private void computeSpacing() {
		if (getMeasuredWidth() > 0 && images != null && images.size() > 0) {
			spacing = getMeasuredHeight() - (getMeasuredWidth() / images.size());
			spacing = Math.max(spacing, 0);
		}
	}

	/**
	 * Width 600, max_l 10000 and durations 2000, 3000, 5000 give 120 and 180, and the last child
	 * takes the rest, 300, so rounding never leaves a gap. max_l must be non-zero, and child i is
	 * sized from image i.
	 */
	private void layoutByDuration(long max_l) {
		int maxDurationW = getMeasuredWidth();
		int imgH = getMeasuredHeight() - padding;
		int imgsize = images.size();
		int total = 0;
		for (int i=0; i < imgsize; i++) {
			Image item = images.get(i);
			int w = (int) (maxDurationW * item.getDuration() / max_l);
			if(i == imgsize - 1) w = maxDurationW - total;
			resizeChild(i, w , imgH);
			total += w;
		}
	}

	private void layoutChildren() {
		int size = getMeasuredWidth();
		// The selected child's extra width is taken from the total before splitting.
		if (selectedIndex >= 0)
			size -= spacing;
		int wi = 0;
		try {
			if (images != null && images.size() != 0) {
				wi = size / images.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("Error", e.toString());
		}
		int hi = getMeasuredHeight() - padding;
		int w, h;
		int countChild = getChildCount();
		for (int i = 0; i < countChild; i++) {
			if (i % 2 == 0) {
				View v = getChildAt(i);
				// Even children get one extra pixel: width 600 with 10 images and no selection
				// gives 61 for even and 60 for odd children.
				w = i == selectedIndex ? wi + spacing : wi + 1;
				h = i == selectedIndex ? hi + padding : hi;
				if(v instanceof  ImageView){
					resizeView((ImageView) v, w, h, true);
				}
			} else {
				View v = getChildAt(i);
				w = i == selectedIndex ? wi + spacing : wi;
				h = i == selectedIndex ? hi + padding : hi;
				if(v instanceof  ImageView){
					resizeView((ImageView) v, w, h, true);
				}
			}
		}
	}
		
	/**
	 * Thumbnails are scaled to 80 dp; images whose bitmap fails to load are skipped, and the
	 * callback still fires when no view was added.
	 */
	private void buildImages() {
		int desired = (int) DeviceUtils.dpToPx(getContext(), 80f) ;
		// Callers only reach here with a non-empty list, so the division is by a positive count.
		int wi = getMeasuredWidth() / images.size();	
		if(getMeasuredHeight() - padding > 0 && wi > 0){
			removeAllViews();
			if(imageItems == null)
				imageItems = new ArrayList<>();
			else
				imageItems.clear();
			
			for (Image image : images) {
				Bitmap bmp = BitmapHelper.loadFromFile(image.getPath(), null);
				if(bmp != null){
					bmp = BitmapHelper.scaleBitmap(bmp, desired, desired);
					imageItems.add(new BitmapImagePair(bmp, image));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.BOTTOM;
					addView(createImageView(bmp), params);
				}
			}
			if(timingListener != null){
				timingListener.onComplete();
			}
		} 
		else { layoutDone = false; }
	}
	
	private int randomColor() { 
		   return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256)); 
	} 
		
	public void resetSelection(){
		selectedIndex = -1;
		layoutChildren();
	}
	
	public void selectImage(int index){
		try {
			// An out-of-range index is ignored.
			if(index >= 0 && index < getChildCount())
				zoomImageView(index, (ImageView) getChildAt(index));
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
	}
		
	public void setDuration(long duration) {
		// The given duration becomes the denominator of every child's share of the width.
		layoutByDuration(duration);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		if(!layoutDone){
			layoutDone = true;
			computeSpacing();
			if(images != null && images.size() > 0)
				buildImages();
		}
	}
	
	public void setListImageUriPath(List<Image> list){
		images = list;
		computeSpacing();
		if(images != null && images.size() > 0)
			buildImages();
	}
	 
	public void setOnImageTimingListener(CompletionCallback listener) {
		this.timingListener = listener;
	}
}
