/*
 * Tap handler on the last tutorial page that ends the tutorial through the adapter's activity.
 */
package solrivo.picmotion;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final TutorialPagerAdapter adapter;

	FinishClickListener(TutorialPagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.finishTutorial();
	}
}
