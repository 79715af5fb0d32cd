/*
 * Runs an AsyncTaskBase against an optional, weakly held DownloadHost, so the UI steps happen only
 * while that host is alive. onPreExecute cancels the task when the host is gone and otherwise
 * calls preExecute. onPostExecute delivers at once when there is no host, or starts a
 * ManagerThread that waits out a paused host and then posts delivery back. Subclasses override
 * preExecute, postExecute and onExecutionPosted, because the base hooks are final.
 */
package solrivo.picmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class ManagedAsyncTask<Params, Progress, Result> extends AsyncTaskBase<Params, Progress, Result> {


	static final String TAG = "ManagedAsyncTask";

	volatile boolean mIsRunning = false;

	/**
	 * Null when no host was given; that null is what selects immediate delivery in onPostExecute.
	 */
	WeakReference<DownloadHost> ref;
	private Thread mManagerThread;

	public ManagedAsyncTask() {
		this(null);
	}

	public ManagedAsyncTask(DownloadHost host) {
		if (host != null) {
			ref = new WeakReference<DownloadHost>(host);
		}
	}

	/**
	 * Exceptions from the subclass hook are swallowed so they cannot escape firePostExecute's
	 * finally block.
	 */
	private void fireExecutionPosted(Result result) {
		try {
			onExecutionPosted(result);
		} catch (Exception e) {
		}
	}

	final void firePostExecute(Result result) {
		try {
			postExecute(result);
		} catch (Exception e) {
			Log.e(TAG, "Error posting execute! " + getHashCodeId());
			e.printStackTrace();
		} finally {
			// onExecutionPosted runs even when postExecute throws.
			fireExecutionPosted(result);
		}
	}

	final int getHashCodeId() {
		return hashCode();
	}

	protected Activity getActivity() {
		try {
			// A ClassCastException from a non-activity context is caught and turned into null; a
			// null context also yields null.
			return (Activity) getContext();
		} catch (Exception e) {
			Log.w(TAG, "getActivity: Return null because this context is not an activity.");
			return null;
		}
	}

	/**
	 * Get DownloadHost Context
	 *
	 * @return {@link android.content.Context}
	 */
	protected Context getContext() {
		if (ref == null) {
			return null;
		}

		DownloadHost download_host = ref.get();

		return download_host != null ? download_host.getContext() : null;
	}

	public Thread getManagerThread() {
		return mManagerThread;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mIsRunning = false;
	}

	@Override
	protected void onCancelled(Result result) {
		super.onCancelled(result);
		mIsRunning = false;
	}

	protected void onExecutionPosted(Result result) {

	}

	@Override
	final protected void onPostExecute(Result result) {
		if (ref == null) {
			mIsRunning = false;
			Log.d(TAG, "UIComponent is not implemented. So post execute. " + getHashCodeId());

			firePostExecute(result);
		} else {
			if (ref.get() == null || isCancelled() || ref.get().isDestroyed()) {
				mIsRunning = false;
				Log.d(TAG, "Screen is stopped or the task is cancelled. Exit now. " + getHashCodeId());

				fireExecutionPosted(result);
				return;
			}

			// Created on the thread running onPostExecute, so delivery is posted back to that
			// thread's looper.
			Handler handler = new Handler();

			mManagerThread = new ManagerThread(this, handler, result);
			mManagerThread.start();
		}
	}

	@Override
	final protected void onPreExecute() {
		mIsRunning = true;

		super.onPreExecute();

		try {
			if (ref == null) {
				preExecute();
			} else {
				// The host must be reachable, must have a context and must not be destroyed;
				// otherwise the task cancels itself before preExecute runs.
				if (ref.get() == null || ref.get().getContext() == null || ref.get().isDestroyed()) {
					Log.w(TAG, "onPreExecute: owner is stopped, so cancel pre execute now. " + getHashCodeId());
					this.cancel(true);
					return;
				}

				Log.d(TAG, "onPreExecute: owner is still alive, post pre execute now. " + getHashCodeId());

				Activity activity = getActivity();

				if (activity != null) {
					if (!activity.isFinishing()) {
						preExecute();
					}
				} else {
					preExecute();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "onPreExecute: There is an exception. " + getHashCodeId() + ": " + e.getMessage());
		}
	}

	protected void postExecute(Result result) {

	}

	protected void preExecute() {

	}

}
