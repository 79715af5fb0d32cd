/*
 * Base for screens hosted by MainActivity. onCreateView wraps the layout from setLayout, or the
 * view from instantiateContentView, in a SlideableLayout. onActivityCreated records the screen as
 * the activity's current one and runs the restore and about-to-create hooks. onContentViewCreated
 * runs only after both onActivityCreated and the enter animation have finished, tracked by
 * mHasActivityCreated and mHasAnimationFinished; whichever comes last calls
 * postOnContentViewCreated. The other methods forward navigation, draft, preferences and scanner
 * requests to MainActivity and keep pause and stop flags.
 */
package solrivo.picmotion.base;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import solrivo.picmotion.DownloadHost;
import solrivo.picmotion.data.AudioConfig;
import solrivo.picmotion.data.Preferences;
import solrivo.picmotion.data.VideoConfig;
import solrivo.picmotion.data.VideoDraft;
import solrivo.picmotion.log.Logger;

public abstract class ScreenFragment extends Fragment implements DownloadHost {

	private Preferences mPrefs;
	private int mLayout;
	/**
	 * Set in onCreateView so getView has a fallback before the framework stores the view.
	 */
	View mContentView;

	private long durationVideo;

	private boolean mIsPaused;
	private boolean mIsStopped;
	private Bundle mTempSavedInstanceStates;

	/**
	 * These two flags gate onContentViewCreated; postOnContentViewCreated clears both so each new
	 * view creation waits for both events again.
	 */
	boolean mHasActivityCreated = false;
	boolean mHasAnimationFinished = false;
	/**
	 * Bound to the looper of the thread that constructs the fragment; used for runOnUiThread and
	 * the 250 ms delay after an enter animation.
	 */
	final Handler mHandler = new Handler();

	public static ScreenFragment createInstance(
			Class<? extends ScreenFragment> screenClass, Bundle args) {
		ScreenFragment screen = null;
		try {
			// Needs a public no-argument constructor; any failure is printed and null is returned,
			// which replaceScreen ignores.
			screen = screenClass.newInstance();
			screen.setArguments(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screen;
	}

	public static ScreenFragment createInstance(String className, Bundle args) {
		ScreenFragment screen = null;
		try {
			// A class that is not a ScreenFragment fails the cast inside the try, giving null as
			// well.
			screen = (ScreenFragment) Class.forName(className).newInstance();
			screen.setArguments(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return screen;
	}

	final void postOnContentViewCreated() {
		// Skipped when detached, but the flags and saved bundle are still reset.
		if (getActivity() != null && !isDetached()) {
			try {
				Logger.logDebug("Screen", "postOnContentViewCreated: Posted. id=" + getScreenId());
				onContentViewCreated(mTempSavedInstanceStates);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHasActivityCreated = false;
		mHasAnimationFinished = false;
		mTempSavedInstanceStates = null;
	}

	public View findViewById(int id) {
		View view = getView();
		return view != null ? view.findViewById(id) : null;
	}

	public String getAbvName() {
		return getScreenId();
	}

	protected AudioConfig getAudioOptions() {
		return getPreferences().getAudioConfig();
	}

	protected ContentResolver getContentResolver() {
		return getMainActivity().getContentResolver();
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	public long getDurationVideo() {
		return durationVideo;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public MainActivity getMainActivity() {
		try {
			// A host that is not a MainActivity fails the cast and gives null, as does a detached
			// fragment.
			return (MainActivity) getActivity();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("exception " + e.toString());

			return null;
		}
	}

	public Preferences getPreferences() {
		// Created once from the attached activity and cached.
		if (mPrefs == null)
			mPrefs = new Preferences(getActivity());

		return mPrefs;
	}

	protected String getPreviousScreenAbvName() {
		MainActivity mainActivity = getMainActivity();
		return mainActivity != null ? mainActivity.getPreviousScreenTag() : null;
	}

	public final String getScreenId() {
		return getScreenId(getClass());
	}

	public static final String getScreenId(
			Class<? extends ScreenFragment> screenClass) {
		// The fully qualified class name serves as fragment tag and as
		// MainActivity.currentScreenTag.
		return screenClass.getName();
	}

	public VideoDraft getVideoDraft() {
		MainActivity mainActivity = getMainActivity();
		return mainActivity != null ? mainActivity.getVideoDraft() : null;
	}

	protected VideoConfig getVideoOptions() {
		return getPreferences().getVideoConfig();
	}

	public View getView() {
		View view = super.getView();
		// onContentViewInitialized runs before onCreateView returns, when the framework has no
		// view yet, so findViewById there resolves through mContentView.
		return view == null ? mContentView : view;
	}

	public void goBackScreen() {
		MainActivity mainActivity = getMainActivity();
		if (mainActivity != null && !mainActivity.isFinishing()) {
			mainActivity.goBack();
		}
	}

	/**
	 * Default implementation returns null if calling subclass not implemented
	 * this method.
	 */
	protected View instantiateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public boolean isActivityStopped() {
		return mIsStopped;
	}

	public boolean isDestroyed() {
		return mIsStopped;
	}

	public boolean isFinishing() {
		// A detached fragment counts as finishing.
		return getActivity() == null || getActivity().isFinishing();
	}

	public synchronized boolean isPaused() {
		return mIsPaused;
	}

	public boolean isVisibleToUser() {
		return getActivity() != null && !getActivity().isFinishing();
	}

	/**
	 * Load the next screen. Current screen will be put in the back stack.
	 */
	public final void loadScreen(ScreenFragment screen) {
		MainActivity mainActivity = getMainActivity();
		if (mainActivity != null) {
			mainActivity.pushScreen(screen);
		}
	}

	/**
	 * Load the next screen. Current screen will be put in the back stack.
	 */
	public final void loadScreen(ScreenFragment screen, int enterAnim,
			int exitAnim, int backEnterAnim, int backExitAnim) {
		MainActivity mainActivity = getMainActivity();
		if (mainActivity != null) {
			mainActivity.replaceScreen(screen, enterAnim, exitAnim,
					backEnterAnim, backExitAnim, false, true);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity mainActivity = getMainActivity();
		if (mainActivity != null) {
			// This tag lets MainActivity route back presses, results and scanner callbacks to this
			// screen.
			mainActivity.currentScreenTag = getScreenId();
		}

		mHasActivityCreated = true;

		// Store temporarily for sub class use
		mTempSavedInstanceStates = savedInstanceState;

		if (savedInstanceState != null) {
			// onCreate also calls onRestoreInstanceStates with the same bundle, so on a restore it
			// runs twice and overrides must tolerate that.
			onRestoreInstanceStates(savedInstanceState);
		}

		onContentViewAboutToCreated(savedInstanceState);

		// If the enter animation already ended, or there was none, nothing else will call it, so
		// it runs here.
		if (mHasAnimationFinished) {
			Logger.logInfo("Screen", "onActivityCreated: Animation is finished. Calling onContentViewCreated now");
			postOnContentViewCreated();
		}
	}

	/**
	 * In case a screen wants to handle the "Back" button by it own, it can
	 * override this method
	 * 
	 * @return True if the screen handled the back button
	 */
	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * Called before onContentViewCreate is called
	 */
	protected void onContentViewAboutToCreated(Bundle savedInstanceState) {

	}

	/**
	 * Subclass should implement this method and assign listeners to the views.
	 */
	protected abstract void onContentViewCreated(Bundle savedInstanceState);

	/**
	 * Called right after the content view is inflated.
	 */
	protected void onContentViewInitialized(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			onRestoreInstanceStates(savedInstanceState);
		}
	}

	@Override
	public final Animator onCreateAnimator(int transit, boolean enter,
			int nextAnim) {
		// Example: pushScreen passes R.animator.slide_in_right as nextAnim, so an animator with a
		// listener is returned and onContentViewCreated waits for its end. navigateTo passes 0, so
		// the animation counts as finished at once.
		mHasAnimationFinished = false;
		Animator animator = null;
		if (enter) {
			if (nextAnim > 0) {
				animator = AnimatorInflater.loadAnimator(getActivity(),
						nextAnim);
				if (animator != null) {
					animator.addListener(new ScreenAnimationListener(this));
				} else {
					if (mHasActivityCreated) {
						Logger.logInfo("Screen", "onAnimatorEnds: calling onContentViewCreated");
						postOnContentViewCreated();
					}
					mHasAnimationFinished = true;
				}
				return animator;
			} else {
				if (mHasActivityCreated) {
					Logger.logInfo("Screen", "onAnimatorEnds: calling onContentViewCreated");
					postOnContentViewCreated();
				}
				mHasAnimationFinished = true;
			}
		}
		// Exit transitions and zero animations fall through to the framework default; exits leave
		// mHasAnimationFinished false.
		animator = super.onCreateAnimator(transit, enter, nextAnim);
		return animator;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getContext();
		if (context == null)
			context = inflater.getContext();
		
		SlideableLayout contentView = new SlideableLayout(context);
		
		// With no layout set, instantiateContentView must return a view, since adding a null child
		// to a ViewGroup throws.
		contentView.addView(mLayout > 0 ? inflater.inflate(mLayout,
				contentView, false) : instantiateContentView(inflater,
				contentView, savedInstanceState), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mContentView = contentView;
		onContentViewInitialized(contentView);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.logError("Screen", "onDestroy: ");
		synchronized (this) {
			// Shares the stopped flag with onStop; the lock and notifyAll wake any thread waiting
			// on this fragment.
			mIsStopped = true;
			notifyAll();
		}
	}

	protected void onMediaScannerConnected(MediaScanConnection mediaScanConnection) {
		// Do nothing - For subclass reimplementation
	}

	@Override
	public void onPause() {
		super.onPause();
		synchronized (this) {
			// Written under the fragment's monitor, as isPaused reads it.
			mIsPaused = true;
		}
	}

	protected void onRestoreInstanceStates(Bundle savedInstanceState) {
		// To be reimplemented
	}

	@Override
	public void onResume() {
		super.onResume();
		synchronized (this) {
			mIsPaused = false;
			notifyAll();
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		onSaveScreenStates(outState);
	}

	/**
	 * Subclass should override this method to save custom screen specific state parameters
	 */
	protected void onSaveScreenStates(Bundle outState) {
		// To be reimplemented
	}

	protected void onScanCompleted(MediaScanConnection mediaScanConnection, String path, Uri uri) {
		// do nothing
	}

	@Override
	public void onStart() {
		super.onStart();
		mIsStopped = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mIsStopped = true;
	}

	public void runOnUiThread(Runnable runnable) {
		// Runnables posted while detached or finishing are dropped, not queued.
		if (isVisibleToUser()) {
			mHandler.post(runnable);
		}
	}

	public void setDurationVideo(long durationVideo) {
		this.durationVideo = durationVideo;
	}

	/**
	 * Subclass should call this method in their constructor to assign the proper layout.
	 */
	public final void setLayout(int layout) {
		this.mLayout = layout;
	}

	
	public void startMediaScannerConnection(Object payload) {
		MainActivity mainActivity = getMainActivity();
		if (mainActivity != null) {
			// Scanner callbacks go to whichever screen is current when they arrive, with this
			// payload on the connection.
			mainActivity.connectMediaScanner(payload);
		}
	}

	protected void stopMediaScannerConnection() {
		MainActivity mainActivity = getMainActivity();
		if (mainActivity != null) {
			mainActivity.disconnectMediaScanner();
		}
	}
}
