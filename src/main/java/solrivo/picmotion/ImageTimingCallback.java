/*
 * Receives completion from the image timing view. It dismisses the loading dialog shown while the
 * screen was created, then spreads the preferred maximum length evenly over the draft's images.
 */
package solrivo.picmotion;

import java.lang.ref.WeakReference;

import solrivo.picmotion.view.CompletionCallback;

class ImageTimingCallback implements CompletionCallback {
	WeakReference<RecordTimingScreen> screenRef;

	public ImageTimingCallback(RecordTimingScreen screen) {
		screenRef = new WeakReference<RecordTimingScreen>(screen);
	}

	@Override
	public void onComplete() {
		RecordTimingScreen screen = screenRef.get();
		// A collected or hidden screen is left untouched.
		if (screen == null || !screen.isVisibleToUser()) {
			return;
		}
		if (screen.loadingDialog != null && screen.loadingDialog.isShowing()) {
			screen.loadingDialog.dismiss();
		}
		screen.applyTotalDuration(screen.getPreferences().getMaxLength());
	}
}
