/*
 * Waits off the UI thread until a task's host is no longer paused, then posts a
 * DeliverResultRunnable to the handler captured in onPostExecute. The thread stays blocked in
 * host.wait() until the host's monitor is notified or the thread is interrupted.
 */
package solrivo.picmotion;

import android.os.Handler;
import android.util.Log;

class ManagerThread extends Thread {
	
	final ManagedAsyncTask task;
	final Handler handler;
	final Object result;
	
	ManagerThread(ManagedAsyncTask task, Handler handler, Object result) {
		this.task = task;
		this.handler = handler;
		this.result = result;
	}
	
	@Override
	public void run() {
		if (task.ref.get() == null || task.isCancelled() || ((DownloadHost) task.ref.get()).isDestroyed()) {
			Log.d(ManagedAsyncTask.TAG, "Screen is stopped or the task is cancelled. Exit now. " + task.getHashCodeId());
			task.mIsRunning = false;
			return;
		}
		
		DownloadHost host = (DownloadHost) task.ref.get();
		
		// The loop re-tests the pause state after each wake-up; an interrupt ends the wait and
		// falls through to the checks below.
		synchronized (host) {
			while (host != null && host.isPaused() && !host.isDestroyed()) {
				try {
					Log.w(ManagedAsyncTask.TAG, "Screen is not visible. Wait... " + task.getHashCodeId());
					host.wait();
					
				} catch (InterruptedException e) {
					Log.w(ManagedAsyncTask.TAG, "Wating thread has been interrupted. " + task.getHashCodeId());
					e.printStackTrace();
					break;
				}
			}
		}
		
		if (host == null || host.isDestroyed() || task.isCancelled()) {
			Log.d(ManagedAsyncTask.TAG, "Screen is stopped. Exit now. " + task.getHashCodeId());
			task.mIsRunning = false;
			return;
		}
		
		handler.post(new DeliverResultRunnable(this));
	}
}
