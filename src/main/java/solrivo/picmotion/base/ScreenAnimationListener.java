/*
 * Listener on a screen's enter animation. When the animation ends or is cancelled, it marks the
 * screen's animation finished. If onActivityCreated already ran, it also runs
 * postOnContentViewCreated; otherwise onActivityCreated does so later on seeing the flag.
 */
package solrivo.picmotion.base;

import android.animation.Animator;

import solrivo.picmotion.log.Logger;

class ScreenAnimationListener implements Animator.AnimatorListener {
	final ScreenFragment screen;
	ScreenAnimationListener(ScreenFragment screen) {
		this.screen = screen;
	}

	public void onAnimationStart(Animator animation) {
		// We don't care
	}

	public void onAnimationRepeat(Animator animation) {
		// We don't care
	}

	public void onAnimationEnd(Animator animation) {
		if (screen.mHasActivityCreated) {
			Logger.logDebug("Screen", "onAnimatorEnds: calling onContentViewCreated");
			// End waits 250 ms via the screen's handler, while cancel runs it at once.
			screen.mHandler.postDelayed(new DelayedContentRunnable(this), 250);
		}
		screen.mHasAnimationFinished = true;
	}

	public void onAnimationCancel(Animator animation) {
		if (screen.mHasActivityCreated) {
			Logger.logInfo("Screen", "onAnimatorEnds: calling onContentViewCreated");
			screen.postOnContentViewCreated();
		}
		screen.mHasAnimationFinished = true;
	}
}
