package solrivo.picmotion;

import android.graphics.Bitmap;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Vector;

import solrivo.picmotion.log.Logger;

/**
 * Runs one native preview per start request. Requests queue in startIds, and each run waits for
 * the previous native run to finish. startPreviewNative blocks while frames arrive through
 * onNativePreviewEvent.
 */
public class PreviewScreen2$PreviewThread extends Thread implements NativePreviewCallback {
	private static final int FPS = 25;
	private Bitmap frameBitmap;
	private boolean isNativePreviewFinished;
	private boolean isFinised;
	Vector<Integer> startIds;
	private long lastFrameTime;
	WeakReference<PreviewScreen2> ref;

	public PreviewScreen2$PreviewThread(PreviewScreen2 scr) {
		super();
		// Both flags start true: start() clears isFinised, and the first request needs no wait for
		// a previous run.
		this.isNativePreviewFinished = true;
		this.isFinised = true;
		startIds = new Vector<Integer>(1);
		lastFrameTime = 0;
		ref = new WeakReference<PreviewScreen2>(scr);
	}

	private synchronized boolean hasNextStartId() {
		boolean hasNextStartId = false;
		// Blocks until a request arrives or halt() is called. After a halt, queued requests are
		// left and false is returned.
		while (startIds.size() == 0 && !this.isFinised) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		hasNextStartId = !this.isFinised;
		if (hasNextStartId) {
			startIds.remove(0);
		}
		return hasNextStartId;
	}

	public synchronized void halt() {
		// Stops native first so a blocked startPreviewNative returns; notifyAll then wakes run()
		// and hasNextStartId.
		PreviewScreen2.stopPreviewNative();
		this.isNativePreviewFinished = true;
		Logger.logDebug("PreviewNative", "Request halt.");
		this.isFinised = true;
		this.notifyAll();
	}

	@Override
	public void onNativePreviewEvent(byte[] data, int size, int percentage) {
		if (this.isFinised) {
			Logger.logError("PreviewNative", "Java preview thread has been halted. Do nothing.");
			return;
		}
		PreviewScreen2 s = ref.get();
		if (s == null || !s.isVisibleToUser() || s.isDestroyed()) {
			Logger.logError("PreviewNative", "Screen is destroyed, so do nothing.");
			return;
		}
		synchronized (s) {
			// Holds the frame while paused until notifyAll on the screen. After waking, any state
			// but PLAYING drops it.
			if (s.mPlayState == PreviewScreen2$PLAY_STATE.PAUSED && !s.isDestroyed()) {
				Logger.logDebug("PreviewNative", "onNativePreviewEvent: PAUSED, so wait here.");
				try {
					s.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!s.isDestroyed()) {
			if (s.mPlayState != PreviewScreen2$PLAY_STATE.PLAYING) {
				return;
			}

			if (this.frameBitmap == null) {
				// 360x360 ARGB_8888 matches the preview config, so data must hold 360*360*4 =
				// 518400 bytes.
				this.frameBitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
			}

			try {
				ByteBuffer buffer = ByteBuffer.wrap(data);
				this.frameBitmap.copyPixelsFromBuffer(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				Logger.logWarning("PreviewNative", "Error processing frame: Out of memory.");
				e.printStackTrace();
				// Dropping the bitmap makes the next frame allocate a new one.
				frameBitmap = null;
			}
			Logger.logDebug("PreviewNative", "Received image. ");

			// Busy-wait until the frame interval has passed, the thread halts or the screen goes away
			long tempTime;
			// 1000 / FPS is 40 ms, which caps display at about 25 frames per second; the spin runs
			// on the native callback thread.
			do {
				tempTime = System.currentTimeMillis();
			} while (tempTime - this.lastFrameTime < 1000 / FPS && !this.isFinised && !s.isDestroyed());
			if (s.isDestroyed()) {
				Logger.logDebug("PreviewNative", "onNativePreviewEvent: Screen is destroyed [2]. So do nothing");
				return;
			}
			Logger.logDebug("PreviewNative", "Show image. " + tempTime);
			Message msg = s.mMHandler.obtainMessage();
			msg.arg1 = percentage;
			msg.obj = this.frameBitmap;
			s.mMHandler.sendMessage(msg);
			// The next frame interval is measured from when this frame was sent.
			this.lastFrameTime = tempTime;
		} else {
			Logger.logDebug("PreviewNative", "onNativePreviewEvent: Screen is destroyed [1]. So do nothing");
			return;
		}

	}

	@Override
	public void onNativePreviewFinish(int result) {
		// Marks native as done and wakes run() before the handler resets the UI.
		synchronized (this) {
			PreviewScreen2 s = null;
			if ((s = ref.get()) != null) {
				this.isNativePreviewFinished = true;
				this.notifyAll();
				s.mMHandler.sendEmptyMessage(PreviewScreen2$MHandler.MSG_PREVIEW_STOPPED);
			}
		}
	}

	public synchronized void requestStartPreview() {
		// Stops any running native preview so run() can move on. Each call queues one request, and
		// run() consumes one per native run.
		PreviewScreen2.stopPreviewNative();
		this.startIds.add(1);
		Logger.logDebug("PreviewNative", "requestStartPreview: startIds count = " + this.startIds.size());
		this.notifyAll();
	}

	@Override
	public void run() {
		while (!this.isFinised) {
			Logger.logDebug("PreviewNative", "In loop");
			// After a halt, hasNextStartId returns false and the loop ends. A request taken while
			// the screen is gone is discarded.
			if (!hasNextStartId() || ref.get() == null) {
				continue;
			}
			synchronized (this) {
				// Waits until the previous native run reports finish, or the screen or thread is
				// gone.
				while (true) {
					PreviewScreen2 currentRef = ref.get();
					if (currentRef == null || this.isNativePreviewFinished || currentRef.isDestroyed() || this.isFinised)
						break;
					try {
						Logger.logDebug("PreviewNative", "Wait for the latest native process to complete...");
						this.wait();
					} catch (InterruptedException e) {
						Logger.logError("PreviewNative", "Java preview thread is interupted. halt now.");
						this.halt();
						e.printStackTrace();
					}
				}
			}
			PreviewScreen2 s = ref.get();
			if (s.isDestroyed() || this.isFinised) {
				Logger.logDebug("PreviewNative", "hasNextStartId: true, but the process is halted, so do nothing.");
				return;
			}
			Logger.logError("PreviewNative", "Native Preview process is started.");
			s.mMHandler.sendEmptyMessage(PreviewScreen2$MHandler.MSG_PREVIEW_STARTED);
			// Cleared before native starts, so the next request waits for this run.
			this.isNativePreviewFinished = false;
			VideoBuilder builder = new VideoBuilder(s.getActivity(), s.getVideoDraft());
			String templatePath = builder.genConfigFile(null, 360, 360, "watermark-preview.png", true, null);
			int errorCode = 0;
			try {
				errorCode = PreviewScreen2.startPreviewNative(templatePath, this);
			} catch (Exception e) {
				e.printStackTrace();
				// An exception counts as code 0, so it never triggers a restart.
				errorCode = 0;
			}
			Logger.logInfo("PreviewNative", "Native Preview process is stopped. " + errorCode);
			// Called with 0 whatever the native result, since startPreviewNative has returned.
			this.onNativePreviewFinish(0);
			// Only -3 restarts; other codes end this run and wait for the next request.
			if (errorCode == -3) {
				Logger.logError("PreviewNative", "Native Preview process is returned with error code -3. Restart now.");
				s.runOnUiThread(new PreviewScreen2$PreviewThread$1(this, s));
			}
		}
		Logger.logError("PreviewNative", "PreviewThread is already halted.");
	}

	public void setNativePreviewFinished(boolean isNativePreviewFinished) {
		this.isNativePreviewFinished = isNativePreviewFinished;
	}

	@Override
	public void start() {
		// Cleared before the thread runs so the loop in run() is entered.
		this.isFinised = false;
		super.start();
	}
}
