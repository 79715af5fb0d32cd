/*
 * Runnable that ScreenAnimationListener posts with a delay to run its screen's
 * postOnContentViewCreated.
 */
package solrivo.picmotion.base;

class DelayedContentRunnable implements Runnable {
	final ScreenAnimationListener listener;
	DelayedContentRunnable(ScreenAnimationListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		listener.screen.postOnContentViewCreated();
	}
}
