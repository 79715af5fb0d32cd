/*
 * Base fragment for every app screen: it builds its view from a layout id or a subclass hook, and
 * delays onContentViewCreated until both onActivityCreated has run and the enter animation has
 * ended or been skipped, whichever happens last. Two flags shared by those callbacks record each
 * half, and postOnContentViewCreated clears them after firing so the next transition starts fresh.
 * It also tracks pause and stop state, waking threads waiting on the screen's monitor. Navigation,
 * draft, preference and media-scanner requests are forwarded to the hosting MainActivity.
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
import solrivo.picmotion.data.Prefs;
import solrivo.picmotion.data.VideoDraft;
import solrivo.picmotion.log.Logger;

public abstract class Screen extends Fragment implements DownloadHost {

    /**
     * Saved state captured in onActivityCreated and handed to onContentViewCreated later, possibly
     * after the animation ends; cleared once delivered.
     */
    private Bundle mTempSavedInstanceStates;
    private Prefs mPrefs;
    /**
     * Gate flags: onContentViewCreated fires only when both are true, called from whichever
     * callback sets the second one.
     */
    private boolean mHasActivityCreated = false;
    private boolean mHasAnimationFinished = false;

    private long durationVideo;

    /**
     * Built lazily from the host activity on the first call and reused afterwards.
     */
    protected Prefs getPreferences() {
        if (mPrefs == null) {
            mPrefs = new Prefs(getActivity());
        }
        return mPrefs;
    }

    protected Prefs.VideoOpts getVideoOptions() {
        Prefs p = getPreferences();
        return p.getVideoOptions();
    }

    protected Prefs.AudioOpts getAudioOptions() {
        Prefs p = getPreferences();
        return p.getAudioOptions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logWarning("Screen", "onDestroy: "); //$NON-NLS-1$

        // Marks the screen as destroyed and wakes every thread waiting on this screen's monitor so
        // it can re-check isDestroyed().
        synchronized (this) {
            mIsStopped = true;
            notifyAll();
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isDestroyed() {
        // Shares mIsStopped with onStop and onStart, so it also reads true after a plain stop, not
        // only after the view is destroyed.
        return mIsStopped;
    }

    /**
     * mIsPaused is read and written under the monitor; mIsStopped is set by onStop and
     * onDestroyView and cleared by onStart.
     */
    private boolean mIsPaused;
    private boolean mIsStopped;

    public void onPause() {
        super.onPause();
        synchronized (this) {
            mIsPaused = true;
        }
    }

    public void onResume() {
        super.onResume();
        synchronized (this) {
            mIsPaused = false;
            // Waking waiters lets any thread blocked while the screen was paused continue once the
            // flag is cleared.
            notifyAll();
        }
    }

    public synchronized boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Creates a screen by reflection from its fully qualified class name, as produced by
     * getScreenId, and attaches args; returns null after printing the stack trace if the class is
     * missing, is not a Screen, or cannot be instantiated.
     */
    public static Screen createInstance(String screenId, Bundle args) {
        Screen ret = null;
        try {
            Class<?> fragmentClass = Class.forName(screenId);
            ret = (Screen) fragmentClass.newInstance();
            ret.setArguments(args);
        } catch (Exception e) { // NOSONAR Intend to catch all
            // exception
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same as the string version but from a class object; any instantiation failure still yields
     * null.
     */
    public static Screen createInstance(Class<? extends Screen> screenClazz,
                                        Bundle args) {
        Screen ret = null;
        try {
            ret = screenClazz.newInstance();
            ret.setArguments(args);
        } catch (Exception e) { // NOSONAR Intend to catch
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The id is the fully qualified class name, which is exactly what createInstance(String,
     * Bundle) loads back.
     */
    public final static String getScreenId(Class<? extends Screen> scrClass) {
        return scrClass.getName();
    }

    public final String getScreenId() {
        return getScreenId(getClass());
    }

    public String getAbvName() {
        return getScreenId();
    }

    private int mLayout;

    public final void setLayout(int layout) {
        mLayout = layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restore hook runs here and again in onActivityCreated, so overrides must tolerate
        // receiving the same bundle twice.
        if (savedInstanceState != null) {
            onRestoreInstanceStates(savedInstanceState);
        }
    }

    protected void onRestoreInstanceStates(Bundle states) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v;
        // A layout set through setLayout wins; while it is still 0 the subclass hook builds the
        // view, and its default returns null, leaving the fragment without a view.
        if (mLayout > 0) {
            v = inflater.inflate(mLayout, container, false);
        } else {
            v = instantiateContentView(inflater, container, savedInstanceState);
        }

        return v;
    }

    protected View instantiateContentView(LayoutInflater inflater,
                                          ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void onContentViewAboutToCreated(Bundle savedInstanceState) {
    }

    /**
     * Final so subclasses cannot bypass the gate; they customise through
     * onContentViewAboutToCreated and onContentViewCreated instead.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity act = getMainActivity();
        if (act != null) {
            act.mCurrentScreenId = getScreenId();
        }

        mHasActivityCreated = true;
        // Kept for the deferred onContentViewCreated call, which may happen after this method has
        // returned.
        mTempSavedInstanceStates = savedInstanceState;
        if (savedInstanceState != null) {
            onRestoreInstanceStates(savedInstanceState);
        }

        onContentViewAboutToCreated(savedInstanceState);

        // The animation half is already complete, so this call is the second half and delivers
        // now; for example, an enter with nextAnim 0 sets mHasAnimationFinished in
        // onCreateAnimator, and if that ran first, this call fires immediately.
        if (mHasAnimationFinished) {
            Logger.logInfo("Screen","onActivityCreated: Animation is finished. Calling onContentViewCreated now");
            postOnContentViewCreated();
        }
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Reset for every transition; exit transitions (enter false) never set it back to true, so
        // only an entering transition can complete the gate.
        mHasAnimationFinished = false;

        Animator animator = null;

        if (enter) {
            if (nextAnim > 0) {
                animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
                if (animator != null) {
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // If the activity half is already done, delivery is posted 250 ms
                            // later on the handler; otherwise onActivityCreated will deliver when
                            // it sees the finished flag.
                            if (mHasActivityCreated) {
                                Logger.logDebug("Screen","onAnimatorEnds: calling onContentViewCreated");
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        postOnContentViewCreated();
                                    }
                                },250);
                            }
                            // Set after the check, so if onActivityCreated runs later it, not this
                            // listener, performs the delivery.
                            mHasAnimationFinished = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancelled animation delivers at once, without the 250 ms delay
                            // used on a normal end.
                            if (mHasActivityCreated) {
                                Logger.logInfo("Screen","onAnimatorEnds: calling onContentViewCreated");
                                postOnContentViewCreated();
                            }
                            mHasAnimationFinished = true;
                        }
                    });
                } else {
                    // No animator was produced, so the animation half counts as finished right
                    // away.
                    if (mHasActivityCreated) {
                        Logger.logInfo("Screen","onAnimatorEnds: calling onContentViewCreated");
                        postOnContentViewCreated();
                    }
                    mHasAnimationFinished = true;

                }
            }

            else {

                // No enter animation resource, so there is nothing to wait for and the animation
                // half is complete immediately.
                if (mHasActivityCreated) {
                    Logger.logInfo("Screen","onAnimatorEnds: calling onContentViewCreated");
                    postOnContentViewCreated();
                }

                mHasAnimationFinished = true;
            }
        }

        if (animator == null) {
            // Falls back to the framework default for exits and for enters that produced no custom
            // animator.
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        }
        return animator;
    }

    private void postOnContentViewCreated() {
        // Skips the callback when detached or without an activity, but the flags below are still
        // cleared either way.
        if (getActivity() != null && ! isDetached()) {
            try {
                Logger.logDebug("Screen", "postOnContentViewCreated: Posted. id=" + getScreenId());
                // Any exception from the subclass is printed and swallowed so the reset below
                // always runs.
                onContentViewCreated(mTempSavedInstanceStates); // NOSONAR
                // Intend to catch all exception
            } catch (Exception ex) { // NOSONAR Intend to catch all
                // exception
                ex.printStackTrace();
            }
        }

        // Resetting both flags means the next transition must satisfy both conditions again before
        // firing.
        mHasActivityCreated = false;
        mHasAnimationFinished = false;
        mTempSavedInstanceStates = null;
    }

    protected abstract void onContentViewCreated(Bundle savedInstanceState);

    public final void loadScreen(Screen scr) {
        MainActivity act = getMainActivity();
        if (act != null) {
            act.loadScreen(scr);
        }
    }

    public final void loadScreen(Screen scr, int enterAnim, int exitAnim,
                                 int popEnterAnim, int popExitAnim) {
        MainActivity act = getMainActivity();
        if (act != null) {
            act.loadScreen(scr, enterAnim, exitAnim, popEnterAnim, popExitAnim,
                    false, true);
        }
    }

    /**
     * Returns null when the fragment has no activity; a host that is not a MainActivity throws
     * ClassCastException, which is caught and also yields null.
     */
    public MainActivity getMainActivity() {
        MainActivity activity = null;
        try {
            activity = (MainActivity) getActivity();
        } catch (Exception e) { // NOSONAR Intend to catch all exception
            e.printStackTrace();
            System.out.println("exception " + e.toString());
        }
        return activity;
    }

    protected String getPreviousScreenAbvName() {
        String name = null;
        MainActivity act = getMainActivity();
        if (act != null) {
            name = act.getPreviousScreenAbvName();
        }
        return name;
    }

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the fragment.
     */
    final Handler mHandler = new Handler();

    /**
     * Posts only while the host activity exists and is not finishing; otherwise the runnable is
     * silently dropped. It is always posted, never run inline.
     */
    protected void runOnUiThread(Runnable r) {
        if (isVisibleToUser()) {
            mHandler.post(r);
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Returns null before onCreateView has produced a view and after it has been destroyed.
     */
    public View findViewById(int id) {
        View v = getView();
        return v != null ? v.findViewById(id) : null;
    }

    protected ContentResolver getContentResolver() {
        return getMainActivity().getContentResolver();
    }

    protected VideoDraft getVideoDraft() {
        VideoDraft draft = null;
        MainActivity act = getMainActivity();
        if (act != null) {
            draft = act.getVideoDraft();
        }
        return draft;
    }

    public long getDurationVideo() {
        return durationVideo;
    }

    public void setDurationVideo(long durationVideo) {
        this.durationVideo = durationVideo;
    }

    public boolean isVisibleToUser() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    protected boolean onBackPressed() { // NOSONAR
        // Screen by default doesn't do
        // anything
        return false;
    }

    /**
     * Ignored when there is no MainActivity host or it is already finishing.
     */
    public void goBackScreen() {
        MainActivity act = getMainActivity();
        if (act != null && !act.isFinishing()) {
            act.goBackScreenOrFinish();
        }
    }

    public void onStop() {
        super.onStop();
        mIsStopped = true;
    }

    public void onStart() {
        super.onStart();
        // Clearing here also makes isDestroyed() return false again after a restart.
        mIsStopped = false;
    }

    public boolean isActivityStopped() {
        return mIsStopped;
    }

    protected void onSaveScreenStates(Bundle states) {

    }

    /**
     * Final so saving always goes through onSaveScreenStates, which writes into the bundle later
     * passed to onRestoreInstanceStates.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveScreenStates(outState);
    }

    // ////////////////////////////////////////////////////////////////////////
    // MediaScanner
    protected void startMediaScannerConnection(Object tag) {
        // Scanner work is delegated to the activity; the empty onMediaScannerConnected and
        // onScanCompleted methods are left for subclasses to override.
        MainActivity a = getMainActivity();
        if (a != null) {
            a.startMediaScannerConnection(tag);
        }
    }

    protected void stopMediaScannerConnection() {
        MainActivity a = getMainActivity();
        if (a != null) {
            a.stopMediaScannerConnection();
        }
    }

    protected void onMediaScannerConnected(MediaScanConnection conn) {
    }

    protected void onScanCompleted(MediaScanConnection conn, String path, Uri uri) {
    }

}
