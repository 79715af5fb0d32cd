/*
 * Delivers a ManagerThread's stored result on the thread of the handler it was posted to,
 * rechecking the host and cancellation first because either may change after the post.
 */
package solrivo.picmotion;

import android.app.Activity;
import android.util.Log;

class DeliverResultRunnable implements Runnable {

	final ManagerThread managerThread;
	
	DeliverResultRunnable(ManagerThread managerThread) {
		this.managerThread = managerThread;
	}

	
	@Override
	public void run() {
		DownloadHost host = (DownloadHost) managerThread.task.ref.get();

		if (host == null || host.isDestroyed() || managerThread.task.isCancelled()) {
			Log.d(ManagedAsyncTask.TAG, "Screen is stopped. Exit now. " + managerThread.task.getHashCodeId());
		} else {
			Log.d(ManagedAsyncTask.TAG, "Screen is visible now. Deliver onPostExecute. " + managerThread.task.getHashCodeId());

			// Null when the host context is null or is not an activity; in that case delivery
			// skips the finishing check.
			Activity activity = managerThread.task.getActivity();
			if (activity != null) {
				if (!activity.isFinishing()) {
					managerThread.task.firePostExecute(managerThread.result);
				}
			} else {
				managerThread.task.firePostExecute(managerThread.result);
			}
		}

		managerThread.task.mIsRunning = false;
	}

}
