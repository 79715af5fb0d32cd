/*
 * Handles the help button: it clears TutorialActivity's stored preferences, then starts
 * TutorialActivity with flags that clear the current task, so it becomes the root of a new one.
 */
package solrivo.picmotion;

import android.content.Intent;
import android.view.View;

class HelpButtonListener implements View.OnClickListener {
	
	final MainScreen owner;
	
	HelpButtonListener(MainScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		TutorialActivity.clearPrefs(owner.getMainActivity());
		final Intent intent = new Intent(owner.getMainActivity(), TutorialActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		owner.startActivity(intent);
	}
	
}
