/*
 * Single activity that hosts screens as ScreenFragments in R.id.container. It routes back presses,
 * activity results and media scanner callbacks to the current screen, found by the tag that screen
 * records in currentScreenTag. It also owns the shared VideoDraft (saved and restored under
 * "draft"), the billing handler and one reusable scanner connection. Paused, stopped and destroyed
 * flags are written under the activity's monitor, and notifyAll wakes any thread waiting on it.
 */
package solrivo.picmotion.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import solrivo.picmotion.Analytics;
import solrivo.picmotion.MainScreen;
import solrivo.picmotion.R;
import solrivo.picmotion.billing.IAPHandler;
import solrivo.picmotion.DownloadHost;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.FileBitmapStore;
import solrivo.picmotion.data.VideoDraft;
import solrivo.picmotion.log.Logger;

public class MainActivity extends Activity implements
		MediaScannerConnection.MediaScannerConnectionClient, DownloadHost {

	private MediaScanConnection mediaScanConnection;
	/**
	 * Recreated for every replaceScreen call and cleared after commit, so no transaction carries
	 * over between calls.
	 */
	private FragmentTransaction pendingTransaction;
	private FragmentManager fragmentManager;
	public boolean transitionEnabled = false;
	private boolean stopped;
	private boolean paused;
	private boolean destroyed = false;
	private String previousScreenTag = null;
	String currentScreenTag;
	protected VideoDraft draft;
	public int transitionFlags = 0;
	private IAPHandler iapHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A purchase's result goes to the billing handler.
		if (iapHandler != null && iapHandler.handleOnActivityResult(data))
			return;
		// When a screen exists it gets the result and super is not called.
		ScreenFragment currentScreen = getCurrentScreen();
		if(currentScreen!=null)
			currentScreen.onActivityResult(requestCode, resultCode, data);
		else 
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void onResumeHook() {
		// Do nothing

	}

	private void popAllScreens() {
		FragmentManager fm = fragmentManager;
		// The count is read once; each popBackStack call queues one pop, so a stack of three
		// entries gets three pops.
		for (int j = fm.getBackStackEntryCount() - 1; j >= 0; j--) {
			fm.popBackStack();
		}
	}

	private ScreenFragment getCurrentScreen() {
		if (currentScreenTag != null) {
			try {
				return (ScreenFragment) fragmentManager
						.findFragmentByTag(currentScreenTag);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		ScreenFragment currentScreen = getCurrentScreen();
		// With no current screen the press does nothing. Otherwise the activity's default back
		// handling runs only when the screen returns false.
		if (currentScreen != null && !currentScreen.onBackPressed())
			super.onBackPressed();
	}

	public void setTransitionEnabled(boolean transitionEnabled) {
		this.transitionEnabled = transitionEnabled;
	}

	public MediaScanConnection connectMediaScanner(Object payload) {
		// One connection is kept and reused. A connected one is disconnected first so the new
		// payload goes with a fresh connect, and this activity receives both callbacks.
		if (mediaScanConnection == null) {
			mediaScanConnection = new MediaScanConnection(this, this);
		} else {
			if (mediaScanConnection.isConnected())
				mediaScanConnection.disconnect();
		}
		mediaScanConnection.setPayload(payload);
		mediaScanConnection.connect();
		return mediaScanConnection;
	}

	public void disconnectMediaScanner() {
		if (mediaScanConnection != null && mediaScanConnection.isConnected())
			mediaScanConnection.disconnect();
		// Dropping the reference makes the next connectMediaScanner build a new connection.
		mediaScanConnection = null;
	}

	public IAPHandler getIAPHandler() {
		return iapHandler;
	}

	public void initIAPHandlerIfNeeded() {
		// onCreate builds it on the UI thread, where its handlers post their answers.
		if (iapHandler == null)
			iapHandler = new IAPHandler(this);
	}

	public synchronized VideoDraft getVideoDraft() {
		return draft;
	}

	/** Starts over with an empty draft. */
	public synchronized void resetVideoDraft() {
		draft = new VideoDraft();
	}

	public void navigateTo(ScreenFragment screen) {
		// No animation, the back stack is emptied and the new screen is not added, so Back from it
		// has no screen to return to.
		replaceScreen(screen, 0, 0, 0, 0, true, false);
	}

	public void pushScreen(ScreenFragment screen) {
		// Slides in from the right and adds a back stack entry, so Back reverses the slide to the
		// screen before.
		replaceScreen(screen, R.animator.slide_in_right,
				R.animator.slide_out_left, R.animator.slide_in_left,
				R.animator.slide_out_right, false, true);
	}

	public void goBack() {
		if (fragmentManager != null
				&& fragmentManager.getBackStackEntryCount() > 0) {
			// super.onBackPressed pops the top entry directly, without asking the screen's
			// onBackPressed.
			if (!isDestroyed() && !isFinishing()) {
				super.onBackPressed();
			}
		} else {
			finish();
		}
	}

	public String getPreviousScreenTag() {
		return previousScreenTag;
	}

	public void replaceScreen(ScreenFragment screen, int enterAnim,
			int exitAnim, int popEnterAnim, int popExitAnim,
			boolean clearBackStack, boolean addToBackStack) {
		if (screen != null && !isFinishing()) {
			String newScreenTag = screen.getScreenId();
			// Screen ids are class names, so asking for the class already shown, e.g. MainScreen
			// while MainScreen is current, is ignored.
			if (fragmentManager.findFragmentByTag(newScreenTag) != null
					&& currentScreenTag != null
					&& newScreenTag.equals(currentScreenTag))
				return;

			previousScreenTag = null;

			ScreenFragment currentScreen = getCurrentScreen();
			if (currentScreen != null) {
				// Read before the replace so the incoming screen can ask for the screen it came
				// from.
				previousScreenTag = currentScreen.getAbvName();
			}

			if (pendingTransaction == null) {
				pendingTransaction = fragmentManager.beginTransaction();

			}
			if (clearBackStack) {
				popAllScreens();
			}
			pendingTransaction.setCustomAnimations(enterAnim, exitAnim,
					popEnterAnim, popExitAnim);
			pendingTransaction.replace(R.id.container, screen, newScreenTag);
			if (addToBackStack)
				pendingTransaction.addToBackStack(null);
			try {
				// commit throws IllegalStateException once the activity's state has been saved;
				// the change is then dropped.
				pendingTransaction.commit();
			} catch (IllegalStateException e) {
			}
			pendingTransaction = null;
		}
	}

	public Context getContext() {
		return this;
	}

	@SuppressLint("NewApi")
	public synchronized boolean isDestroyed() {
		// From API 17 the framework's own flag also counts; earlier only onDestroy's flag does.
		if (DeviceUtils.isApiLevelAtLeast(17))
			return super.isDestroyed() || destroyed;

		return destroyed;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.initAnalytics(this);
		setContentView(R.layout.activity_main);
		fragmentManager = getFragmentManager();
		FileBitmapStore.init(this);
		initIAPHandlerIfNeeded();
		// Screens read the draft, so it is set before the first screen is created; fragmentManager
		// is likewise set before navigateTo needs it.
		if (savedInstanceState != null)
			draft = savedInstanceState.getParcelable("draft");
		else {
			draft = new VideoDraft();
		}

		// After a restore the fragment manager brings back the screens itself, so MainScreen is
		// only shown on a fresh start.
		if (savedInstanceState == null) {

			navigateTo(ScreenFragment.createInstance(MainScreen.class, null));
		}
	}

	@Override
	protected void onDestroy() {
		Logger.logDebug("MainActivity","onDestroy: ");
		synchronized (this) {
			destroyed = true;
			notifyAll();
		}
		if (iapHandler != null)
			iapHandler.release();
		super.onDestroy();
	}
	
	@Override
	public void onMediaScannerConnected() {
		ScreenFragment currentScreen = getCurrentScreen();
		if (currentScreen != null) {
			currentScreen.onMediaScannerConnected(mediaScanConnection);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (this) {
			paused = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		synchronized (this) {
			paused = false;
			notifyAll();
		}
		onResumeHook();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("draft", draft);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		ScreenFragment currentScreen = getCurrentScreen();
		if (currentScreen != null) {
			currentScreen.onScanCompleted(mediaScanConnection, path, uri);
		}
	}
	
	@Override
	protected void onStart() {
		Logger.logDebug("MainActivity","onStart: ");
		super.onStart();
		synchronized (this) {
			stopped = false;
			notifyAll();
		}
	}
	
	@Override
	protected void onStop() {
		Logger.logDebug("MainActivity","onStop: ");
		super.onStop();
		// The connection object is kept, so a later connectMediaScanner reuses it.
		if (mediaScanConnection != null && mediaScanConnection.isConnected())
			mediaScanConnection.disconnect();
		synchronized (this) {
			stopped = true;
		}
		ImeLeakFix.fixImeLeak(this);
	}
}
