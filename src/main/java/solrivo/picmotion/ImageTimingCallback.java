package solrivo.picmotion;

import java.lang.ref.WeakReference;

import solrivo.picmotion.view.CompletionCallback;

class ImageTimingCallback implements CompletionCallback {
	/**
	 * Held weakly, so the image strip does not keep the screen alive.
	 */
	WeakReference<RecordTimingScreen> activityRef;

	public ImageTimingCallback(RecordTimingScreen context) {
		activityRef = new WeakReference<RecordTimingScreen>(context);
	}

	@Override
	public void onComplete() {
		RecordTimingScreen activity = activityRef.get();
		if (activity == null || !activity.isVisibleToUser()) {
			return;
		}
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		// After the strip finishes loading, the saved maximum length is split evenly across the
		// images.
		activity.applyTotalDuration(activity.getPreferences().getMaxLength());
	}
}
