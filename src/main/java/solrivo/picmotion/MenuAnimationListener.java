/*
 * Finishes closing MainScreen's more menu when the slide-out animation ends: it hides the
 * container and shows the home button again, which MainScreen reads as the menu being closed.
 */
package solrivo.picmotion;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

class MenuAnimationListener implements Animation.AnimationListener {

	final MainScreen screen;
	final ViewGroup menuGroup;
	
	MenuAnimationListener(MainScreen owner, ViewGroup menuGroup) {
		this.screen = owner;
		this.menuGroup = menuGroup;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		menuGroup.setVisibility(View.GONE);
		screen.homeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
}
