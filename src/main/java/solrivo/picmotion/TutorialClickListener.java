/*
 * Click handler that ends the tutorial directly through the activity.
 */
package solrivo.picmotion;

import android.view.View;

class TutorialClickListener implements View.OnClickListener {
	final TutorialActivity activity;

	TutorialClickListener(TutorialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishTutorial();
	}
}
