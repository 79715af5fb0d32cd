/*
 * Pager adapter with one page per tutorial image. Each page inflates tutorial_fragment and shows
 * its image, and a tap on the last page finishes the tutorial. Each page's view is itself the page
 * object, so isViewFromObject compares identity and destroyItem removes that view.
 */
package solrivo.picmotion;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class TutorialPagerAdapter extends PagerAdapter {
	final TutorialActivity activity;

	public TutorialPagerAdapter(TutorialActivity activity) {
		this.activity = activity;

	}

	@Override
	public int getCount() {
		return activity.tutorialImages.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The View overload casts and delegates, so both overloads build the same page.
		return instantiateItem((ViewGroup) container, position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = LayoutInflater.from(activity
				.getApplicationContext());
		View view = inflater.inflate(R.layout.tutorial_fragment, container,
				false);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setImageResource(activity.tutorialImages[position]);

		// With 4 images, only position 3 gets the finish listener.
		if (position == activity.tutorialImages.length - 1) {
			imageView.setOnClickListener(new FinishClickListener(this));
		}

		// The page is added here because it was inflated with attachToRoot false.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object v) {
		container.removeView((View) v);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
