/*
 * Drives the screen where a slideshow video draft is previewed, restyled, saved and shared. It
 * shows the draft's first image, then plays a live 360 by 360 preview rendered by a native
 * library. A background PreviewThread queues start requests, runs the native renderer and passes
 * each frame through MHandler to the UI thread. mPlayState is changed under the fragment's own
 * monitor so that pause, resume and stop can block or release the frame callback. Background music
 * plays in a MediaPlayer that is released on pause and rebuilt at a saved offset. Save and share
 * export the draft unless an existing file already matches the draft's key, and the share dialog's
 * buttons route back into onClick.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.base.MediaScanConnection;
import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.data.Preferences;
import solrivo.picmotion.data.VideoConfig;
import solrivo.picmotion.data.VideoDraft;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.view.AppRater;
import solrivo.picmotion.view.ProgressDialog2;
import solrivo.picmotion.view.gallery.BitmapDecoder;

/**
 * Screen fragment that handles clicks from its own views and from the share dialog it builds, and
 * receives filter and transition picks from the EffectViewPager through onEffectClick.
 */
public class PreviewScreen2 extends ScreenFragment implements View.OnClickListener, EffectClickListener {

    /**
     * A click that comes sooner than this many milliseconds after the previous click is dropped by
     * onClick. The trace at the top of onClick shows how the interval is measured.
     */
    final static long MIN_CLICK_INTERVAL = 1000;
    static final int CMENU_BUY_PRO = 0;
    static final int CMENU_INVITE_FRIENDS = 1;
    static final int CMENU_REMOVE_WM = 2;
    static final int CMENU_CHANGE_WM = 3;
    /**
     * PREVIEW_WIDTH and PREVIEW_HEIGHT name the preview frame size. PreviewThread writes the same
     * 360 by 360 numbers directly when it allocates its frame bitmap and when it generates the
     * native config.
     */
    static final int PREVIEW_WIDTH = 360;
    static final int PREVIEW_HEIGHT = 360;
    private static final String TAG = PreviewScreen2.class
            .getSimpleName();
    /**
     * Shortest time, in milliseconds, that the loading dialog stays up after startPreview shows
     * it. hideLoadingPreviewDialog delays the dismissal until this much time has passed.
     */
    private static final int MIN_PREVIEW_LOADING_DIALOG_SHOW_TIME = 1000;
    AlertDialog dialogShare;
    /**
     * The first instance measures the display once, and later instances share the result. Its
     * width sets both sides of the square preview views.
     */
    static Point SCREEN_SIZE;

    static {
        // Runs once, when the class is first initialised, so the two native methods are bound
        // before any instance can call them.
        System.loadLibrary("videobuilder");
    }

    /**
     * Playback state of the preview. The frame callback blocks while the state is PAUSED and drops
     * frames unless it is PLAYING. STOPPED lets actionButton start a fresh run.
     */
    enum PLAY_STATE {
        PLAYING,
        PAUSED,
        STOPPED
    }
    /**
     * Ends the current native preview run. Called from requestStartPreview before a new start id
     * is queued, from PreviewThread.halt, and from stopPreview before an export.
     */
    static native int stopPreviewNative();
    private boolean mPreviewPaused = true;
    /**
     * Effect ids added by onCLickEffect. Because it is a set, an id selected twice is kept once.
     */
    HashSet<Integer> setIdAlreadyGen = new HashSet<Integer>();
    /**
     * Written on the UI thread and read on the preview thread. Each change that must wake a paused
     * frame callback is made inside synchronized(this) and followed by notifyAll.
     */
    PLAY_STATE mPlayState = PLAY_STATE.STOPPED;
    /**
     * Music position in milliseconds, or -1 when none is saved. pauseSound stores the current
     * position here. stopSound resets it to the music's start time. initBackgroundSound replaces
     * -1 with the start time before it seeks.
     */
    private int mBackgroundPlayerOffset = -1;
    ProgressDialog2 loadingDialog;

    private MediaPlayer mBackgoundPlayer;
    private Handler mHandler;
    /**
     * Carries frames and start and stop events from PreviewThread to the UI thread. It is built in
     * onContentViewCreated and rebuilt in onEffectClick if it is still null.
     */
    MHandler mMHandler;

    private ImageView previewImageView;
    ImageView effectPreviewImageView;

    String title = "";
    String fileName = "";
    String contentCopyPopup = "";
    String contentCopy = "";
    private View mViewSelect;
    private ImageView btnEffect, btnSave, btnHome, btnBack;
    private ImageView btnShare;
    private ImageView btnShowMore;
    private ImageView shareInstagram;
    private ImageView shareGmail;
    private ImageView shareDropbox;
    private ImageView shareFacebook;
    private ImageView shareSkype;
    private ImageView shareGoogle;
    private ImageView shareYoutube, shareTumblr;
    private ImageView actionFirstPrev;
    ImageView actionButton;
    private RelativeLayout relFirstImg;
    ProgressBar progressBar;
    private ImageView btnRemoveWarterMark;
    long lastClick = 0;
    EffectViewPager mEffectViewPager;
    SlidingUpPanelLayout mEffectPanel;
    private boolean isShare;
    View mCloseEffectPanel;
    /**
     * Path of the last exported video. shouldSaveNewVideoFile reuses it while the file still
     * exists and the draft's stored key matches a freshly built one.
     */
    String mGeneratedVideoFile;
    private TextView tvPrev;
    private TextView tvReal;
    String imagePrefix;
    Uri uriShare;
    ProgressDialog progressShare;
    /**
     * Path of the video in the open share dialog. showDialogShare sets it, and the show-more
     * button and shareVideo use it to build a file URI.
     */
    private String videoPath;
    Intent sharingIntent;
    private Drawable bufferDrawable;
    private ClipboardManager clipbardManager;
    /**
     * doExport resets both export flags each time an export begins.
     */
    boolean mCancelExport = false;
    boolean mIsExporting = false;
    /**
     * When the loading dialog was last shown, in epoch milliseconds. hideLoadingPreviewDialog
     * measures elapsed time from this value.
     */
    private long loadingPreviewDialogShowTime = 0;
    private boolean mIsNativePreviewFinished=true;
    private Drawable buffferEffect;
    private ProgressDialog2 mLoadingDialog;
    /**
     * startPreview creates it lazily. releasePreviewThread halts it and sets the field to null
     * when the view is destroyed, so the next startPreview starts a new thread.
     */
    private PreviewThread mPreviewThread;

    /**
     * Only sets the layout here. All views are looked up later, in onContentViewCreated.
     */
    public PreviewScreen2() {
        super();
        setLayout(R.layout.preview_screen_layout);
    }

    /**
     * Binds every view, makes the preview area a square as wide as the screen, wires the effect
     * panel and its listeners, then starts loading the first image. The fragment arguments must
     * carry a "title" string, which is copied into the draft and both labels.
     */
    @Override
    protected void onContentViewCreated(Bundle savedInstanceState) {

        // Built before anything can start the preview, because PreviewThread posts frames through
        // it and hideLoadingPreviewDialog posts delayed dismissals on it.
        mMHandler = new MHandler(PreviewScreen2.this);

        // Restores the music offset that onSaveScreenStates saved, so playback resumes where it
        // was paused. The default is -1, which means start from the music's start time.
        if (savedInstanceState != null) {
            mBackgroundPlayerOffset = savedInstanceState.getInt("backgroundPlayerOffset",-1);
        }

        // Only the first instance measures the display. Later instances reuse the cached point as
        // it is.
        if (SCREEN_SIZE == null) {
            Display display = getMainActivity().getWindowManager().getDefaultDisplay();

            SCREEN_SIZE = new Point(
                    display.getWidth(),
                    display.getHeight()
            );
        }

        title = getArguments().getString("title");
        getVideoDraft().setTitle(title);
        final Preferences prefs = new Preferences(getActivity());
        // The draft's timestamp comes from the stored maximum-length preference.
        // getVideoBuilder4Size reads the same preference when it estimates the export size.
        final Long maxLength = prefs.getMaxLength();
        getVideoDraft().setTimestamp(maxLength);

        tvReal = (TextView) findViewById(R.id.tvLabel);
        tvPrev = (TextView) findViewById(R.id.tvLabelPrev);
        tvReal.setText(title);
        tvPrev.setText(title);
        // Only the preview label stays visible. Both labels get the same title text.
        tvReal.setVisibility(View.GONE);

        // progressBar
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The bar counts percent. MHandler sets it from each frame's arg1 and resets it to 0 when
        // a run stops.
        progressBar.setMax(100);
        loadingDialog = new ProgressDialog2(getActivity());

        // imageView
        previewImageView = ((ImageView) findViewById(R.id.preview_imageview));
        previewImageView.setOnClickListener(this);
        actionFirstPrev = (ImageView) findViewById(R.id.action_play_first_preview);
        relFirstImg = (RelativeLayout) findViewById(R.id.first_preview_imageview);
        // handler
        mHandler = new Handler();
        // play action
        actionButton = ((ImageView) findViewById(R.id.action_player_layout));
        actionButton.setOnClickListener(this);

        // remove water mark
        btnRemoveWarterMark = (ImageView) findViewById(R.id.btn_remove_wartermark);
        btnRemoveWarterMark.setOnClickListener(this);
        registerForContextMenu(btnRemoveWarterMark);
        // Screen width in pixels, used for both sides of the preview views. On a display 1080
        // pixels wide, the preview area is 1080 by 1080.
        int w = SCREEN_SIZE.x;
        mLoadingDialog = new ProgressDialog2(getMainActivity());
        // Not cancelable, so the user cannot dismiss it by hand. The task started by
        // showFirstImage dismisses it when the first image has loaded.
        mLoadingDialog.setCancelable(false);
        // Share
        btnShare = (ImageView) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);
        btnBack = (ImageView) findViewById(R.id.btnBackScreen);
        btnBack.setOnClickListener(this);
        btnHome = (ImageView) findViewById(R.id.btn_preview_screen_home);
        btnHome.setOnClickListener(this);
        btnEffect = (ImageView) findViewById(R.id.btn_effect);
        btnEffect.setOnClickListener(this);

        btnSave = (ImageView) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        RelativeLayout.LayoutParams lpI = new RelativeLayout.LayoutParams(w, w);
        lpI.setMargins(0, 0, 0, 0);
        previewImageView.setLayoutParams(lpI);
        relFirstImg.setLayoutParams(lpI);
        RelativeLayout.LayoutParams lpL = new RelativeLayout.LayoutParams(w, w);
        ((RelativeLayout) findViewById(R.id.preview_ll)).setLayoutParams(lpL);
        mEffectPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mEffectPanel.setNoSwipeChild(1, 0, 1);
        final View wallPanel = findViewById(R.id.wall);
        // The wall view may be absent from the layout. Both its click handler and the colour fade
        // in the slide listener check for null first.
        if (wallPanel != null) {
            wallPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEffectPanel.collapsePanel();
                }
            });
        }
        mEffectPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float delta) {
                // Negative deltas are ignored. For delta of 0 or more, the close button is shown
                // and the wall's tint is interpolated between the two colours by delta.
                if (delta >= 0) {
                    mCloseEffectPanel.setVisibility(View.VISIBLE);
                    if (wallPanel != null) {
                        wallPanel
                                .setBackgroundColor(Utilities.interpolateColors(0x80000000,
                                        0x00000000,
                                        delta));
                    }
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                mCloseEffectPanel.setVisibility(View.VISIBLE);
                // Expanding and collapsing both restart the preview, so whatever filter and
                // transition the draft now holds gets rendered. Both also report the current
                // selection to analytics.
                startPreview();
                trackUsingEffectTransition();
            }

            @Override
            public void onPanelCollapsed(View panel) {
                startPreview();
                trackUsingEffectTransition();
                mCloseEffectPanel.setVisibility(View.GONE);
            }
        });
        mEffectViewPager = (EffectViewPager) mEffectPanel.findViewById(R.id.effectViewPager);
        // The pager's starting selection comes from the draft: the layout value is the transition
        // id and the sequence value is the filter id. onEffectClick writes picks back into the
        // same two fields.
        mEffectViewPager.setDefaultTransitionId(getVideoDraft().getLayout());
        mEffectViewPager.setDefaultFilterId(getVideoDraft().getSequence());
        mEffectViewPager.setOnEffectClickListener(this);
        mEffectViewPager.setOnCloseButtonClickListener(new EffectViewPager.OnCloseButtonClickListener() {

            @Override
            public void onClick(View closeButton) {
                mEffectPanel.collapsePanel();
            }
        });
        mEffectViewPager.setupViewPager();
        effectPreviewImageView = (ImageView) findViewById(R.id.effectPreviewImg);
        effectPreviewImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses first, so the frame callback blocks while the user browses effects.
                // Expanding the panel then restarts the preview through onPanelExpanded.
                pausePreview();
                mEffectPanel.expandPanel();
            }
        });

        // Passes true, so the image task returns no drawable. Its onPostExecute still dismisses
        // mLoadingDialog and shows the first-image container.
        showFirstImage(true);

        // The panel listener above dereferences this field in every callback, so it must be
        // assigned before any slide event reaches the listener.
        mCloseEffectPanel = findViewById(R.id.closeEffectPanel);
        mCloseEffectPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEffectPanel.collapsePanel();
            }
        });
        Analytics.trackScreen(getActivity(), "PreviewScreen");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the saved music offset. onContentViewCreated and onRestoreInstanceStates read
        // the same key, and all three default to -1.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mBackgroundPlayerOffset = savedInstanceState.getInt("backgroundPlayerOffset",-1);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the watermark button has a context menu. Long-press registration happens in
        // onContentViewCreated, and removeWarterMark opens the menu from a plain click.
        if (v == btnRemoveWarterMark) {
            menu.add(0, CMENU_REMOVE_WM, 0, R.string.cmnu_remove_watermark);
            menu.add(0, CMENU_CHANGE_WM, 0, R.string.cmnu_change_watermark);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the remove item is handled here, by opening the purchase confirmation screen. The
        // change item and every other id fall through to the superclass.
        if (item.getItemId() == CMENU_REMOVE_WM) {
            loadScreen(ScreenFragment.createInstance(PurchaseConfirmScreen.class, null));
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        Logger.logDebug("PreviewScreen", "onDestroyView: ");
        // The thread is halted after the view is gone. That stops the native renderer and sets
        // isFinised, so later callbacks return at once.
        super.onDestroyView();
        releasePreviewThread();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stops and releases the player, then resets the offset to the music's start time. The next
     * play therefore begins at the chosen start, not where playback stopped. The offset becomes -1
     * when there is no draft or no music.
     */
    final void stopSound() {
        Logger.logDebug(TAG, "stopSound: " + System.currentTimeMillis());
        if (mBackgoundPlayer != null) {
            mBackgoundPlayer.stop();
            mBackgoundPlayer.release();
        }

        final VideoDraft videoDraft = getVideoDraft();
        final BgMusic bgMusic = videoDraft == null ? null : videoDraft.getMusic();
        mBackgroundPlayerOffset = bgMusic == null ? -1 : (int) bgMusic.getStartTime();

        mBackgoundPlayer = null;
    }

    /**
     * initBackgroundSound builds the player and seeks to the saved offset only when no player
     * exists yet. With no music, no activity or an invisible screen, no player exists and nothing
     * starts.
     */
    final void playOrResumeSound() {
        Logger.logDebug(TAG, "playOrResumeSound: " + System.currentTimeMillis());
        initBackgroundSound();
        if (mBackgoundPlayer != null) {
            mBackgoundPlayer.start();
        }
    }

    /**
     * Stores the current position before releasing the player, so the next playOrResumeSound
     * rebuilds it at the same spot. If paused at 4200 ms, the offset becomes 4200 and
     * initBackgroundSound seeks there.
     */
    private void pauseSound() {
        Logger.logDebug(TAG, "pauseSound: " + System.currentTimeMillis());
        if (mBackgoundPlayer != null) {
            mBackgoundPlayer.pause();
            mBackgroundPlayerOffset = mBackgoundPlayer.getCurrentPosition();
            mBackgoundPlayer.release();
        }

        mBackgoundPlayer = null;
    }

    @Override
    public void onEffectClick(EffectItem effectItem) {
        // Rebuilt if onContentViewCreated has not run yet, because the preview thread started
        // below posts through this handler.
        if (mMHandler == null) {
            mMHandler = new MHandler(this);
        }
        // The same id goes to the activity's transitionFlags and into the draft. Filters are
        // stored as the sequence and transitions as the layout, and either change restarts the
        // preview.
        getMainActivity().transitionFlags = effectItem.id;
        int effectFlags = effectItem.id;
        if (!effectItem.isTransition) {
            getVideoDraft().setSequence(effectFlags);
            startPreview();
            Analytics.trackEvent(getContext(), "TransitionOrEffect", "SelectFilter", effectItem.name);
        } else {
            // Update transition on videoDraft
            VideoDraft videoDraft = getVideoDraft();
            videoDraft.setLayout(effectFlags);
            // Restart preview screen
            startPreview();

            // -2 means no transition
            if (effectItem.id != -2) {
                // Warns once, at the first image shorter than 800 ms, then stops looking. For
                // durations 1000, 600 and 500, a single toast appears when the loop reaches 600.
                for (Image image : videoDraft.getImages()) {
                    if (image.getDuration() < 800) {
                        Toast.makeText(getActivity(), getString(R.string.warn_minimum_trans), Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                }
            }
            Analytics.trackEvent(getContext(), "TransitionOrEffect", "SelectTransition", effectItem.name);
        }
    }

    /**
     * Returns true whenever the draft has music and the screen is visible with an activity. That
     * includes the cases where a player already exists and where MediaPlayer.create fails. The
     * callers in this class ignore the result.
     */
    private boolean initBackgroundSound() {
        boolean showLoading = false;
        Activity mainActivity = getActivity();
        final VideoDraft videoDraft = getVideoDraft();
        if (videoDraft != null && mainActivity != null && isVisibleToUser()) {
            BgMusic music = videoDraft.getMusic();
            if (music != null) {
                showLoading = true;
                if (mBackgoundPlayer == null) {
                    Uri uri = Uri.fromFile(new File(videoDraft.getMusic().getMusicPath()));
                    if (uri == null) {
                        return false;
                    }
                    // MediaPlayer.create returns null when the file cannot be prepared. In that
                    // case no player is kept and playOrResumeSound starts nothing.
                    mBackgoundPlayer = MediaPlayer.create(mainActivity, uri);
                    if (mBackgoundPlayer != null) {
                        mBackgoundPlayer.setLooping(false);
                        // music is already known to be non-null here, so an unset offset always
                        // becomes the music's start time. For example, a start time of 2000 seeks
                        // the new player to 2000 ms.
                        if (mBackgroundPlayerOffset < 0) {
                            mBackgroundPlayerOffset = music == null ? 0 : (int) music.getStartTime();
                        }
                        mBackgoundPlayer.seekTo(mBackgroundPlayerOffset);
                    }
                }
            }
        }
        return showLoading;
    }

    private void initLayoutPurchase() {
        btnRemoveWarterMark.setVisibility(View.INVISIBLE);
    }

    private boolean isHasTitle() {
        // Needs title to be non-null. onContentViewCreated sets it from the arguments.
        return title.length() > 0;
    }

    private boolean isPreviewRunning() {
        // Reads the fragment's own flag. That flag is separate from PreviewThread's
        // isNativePreviewFinished, which the thread updates itself.
        return !mIsNativePreviewFinished;
    }

    /**
     * Shows the loading dialog, marks the state STOPPED, and asks the preview thread to begin a
     * new native run. The thread is created on first use. MHandler's start message later sets the
     * state to PLAYING and hides the dialog.
     */
    final void startPreview() {
        showLoadingPreviewDialog();
        // Setting STOPPED and notifying wakes a frame callback blocked in PAUSED. That callback
        // then sees a state other than PLAYING and returns without posting its frame.
        synchronized (this) {
            mPlayState = PLAY_STATE.STOPPED;
            notifyAll();
        }
        if (mPreviewThread == null) {
            mPreviewThread = new PreviewThread(this);
            mPreviewThread.start();
        }
        // Ends any native run in progress and queues one start id. The thread's loop picks the id
        // up after the old run reports it has finished.
        mPreviewThread.requestStartPreview();
    }

    private void showLoadingPreviewDialog() {
        // The timestamp must be taken before show() so hideLoadingPreviewDialog can count the full
        // minimum display time.
        loadingPreviewDialogShowTime = System.currentTimeMillis();
        loadingDialog.show();
    }

    private void removeWarterMark() {
        // Opens the context menu built in onCreateContextMenu without needing a long press.
        btnRemoveWarterMark.showContextMenu();
    }

    @Override
    protected boolean onBackPressed() {
        // An open effect panel takes the back press for itself. Otherwise the screen navigates
        // back. Either way the press is reported as consumed.
        if (mEffectPanel != null && mEffectPanel.isPanelExpanded()) {
            mEffectPanel.collapsePanel();
        } else {
            goBackScreen();
        }
        return true;
    }

    /**
     * Created on the UI thread, so its messages run there. It holds the screen through a weak
     * reference and drops messages once the screen is collected. The effect preview image view is
     * captured strongly in the constructor.
     */
    static class MHandler extends Handler {
        private ImageView img;
        private WeakReference<PreviewScreen2> ref;

        public static final int MSG_FRAME_DATA = 0;

        public static final int MSG_PREVIEW_STARTED = 1;

        public static final int MSG_PREVIEW_STOPPED = 2;

        public MHandler(PreviewScreen2 scr) {
            ref = new WeakReference<PreviewScreen2>(scr);
            img = (ImageView)scr.findViewById(R.id.effectPreviewImg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PreviewScreen2 s = ref.get();
            if(s != null)
                switch(msg.what) {
                    // Frame message: obj is PreviewThread's single reused bitmap, and arg1 is the
                    // percentage of the video rendered so far.
                    case 0:
                        Bitmap frameData = (Bitmap) msg.obj;
                        int percentage = msg.arg1;
                        img.setImageBitmap(frameData);
                        s.progressBar.setProgress(percentage);
                        break;

                    // Start message: hides the loading dialog, waiting out the minimum display
                    // time if needed. It then marks PLAYING, hides the play button and starts the
                    // music at the saved offset.
                    case 1:
                        Logger.logDebug("PreviewNative", "hasNextStartId: Start native process now.");
                        s.hideLoadingPreviewDialog();
                        s.mPlayState = PLAY_STATE.PLAYING;
                        s.progressBar.setMax(100);
                        s.actionButton.setVisibility(View.INVISIBLE);
                        s.playOrResumeSound();
                        break;

                    // Stop message: resets the music to its start. It then sets STOPPED under the
                    // screen's monitor to free any waiting callback, shows the play button and
                    // clears the progress bar.
                    case 2:
                        s.stopSound();
                        synchronized(s) {
                            s.mPlayState = PLAY_STATE.STOPPED;
                            s.notifyAll();
                        }
                        s.actionButton.setVisibility(View.VISIBLE);
                        s.progressBar.setProgress(0);
                        break;
                }
        }
    }

    @Override
    public void goBackScreen() {
        super.goBackScreen();
    }

    @Override
    public void onClick(View v) {
        // If clicks come at 5000, 5600 and 6200 ms with lastClick at 0, the first is accepted. The
        // second is dropped and moves lastClick to 5600. The third is also dropped, because 600 is
        // under 1000.
        long newClickTime = System.currentTimeMillis();
        if (newClickTime - lastClick < MIN_CLICK_INTERVAL) {
            Logger.logDebug(TAG, "onClick: Double click! Do nothing.");
            lastClick = newClickTime;
            return;
        } else {
            lastClick = newClickTime;
        }

        // Every share-app button first rebuilds the copy text and puts it on the clipboard. The
        // app-specific branch further down then runs.
        if (v == shareInstagram ||
                v == shareYoutube ||
                v == shareFacebook ||
                v == shareTumblr ||
                v == shareGmail ||
                v == shareGoogle ||
                v == shareSkype ||
                v == shareDropbox
                ) {
            //Dilog share
            clipbardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // This call puts the previous contentCopy on the clipboard. The call after the
            // branches replaces it with text rebuilt from the current music.
            clipbardManager.setText(Html.fromHtml(contentCopy));
            final BgMusic bgMusic = getVideoDraft().getMusic();
            if (bgMusic != null) {
                String path = bgMusic.getMusicPath();
                boolean isMusic = bgMusic.isMusic();
                // Music tracks get text that names the song. Recorded audio gets the recording
                // text, and contentCopyPopup keeps its earlier value in both music cases.
                if (isMusic) {
                    // The name without folder or extension. For example, "/m/song.mp3" gives
                    // "song", and "/m/song" gives "song".
                    int nameStart = path.lastIndexOf("/") + 1, nameEnd = path.lastIndexOf(".");
                    fileName = path.substring(nameStart, nameEnd >= nameStart ? nameEnd : path.length());
                    contentCopy = String.format(getString(R.string.share_dialog_content_copy), fileName);
                } else {
                    fileName = "";
                    contentCopy = getString(R.string.share_dialog_content_copy_record);
                }
            } else {
                // With no music at all, both the popup text and the clipboard text use the
                // recording variants.
                fileName = "";
                contentCopyPopup = getString(R.string.share_dialog_content_popup_copy_record);
                contentCopy = getString(R.string.share_dialog_content_copy_record);
            }
            clipbardManager.setText(Html.fromHtml(contentCopy));
        }

        if (v == btnRemoveWarterMark) {
            // Stop preview images:
            pausePreview();
            // Show removeWarterMark dialog
            removeWarterMark();
        } else if (v == btnEffect) {
            mEffectPanel.expandPanel();
        } else if (v == btnHome) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setTitle(R.string.app_name);
            b.setMessage(R.string.confirm_start_over);

            b.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resetting the draft before leaving means the main screen starts a
                            // fresh project.
                            getMainActivity().resetVideoDraft();
                            Analytics.trackEvent(getActivity(), "CreateNew", "createNew", "1");
                            new BackToMainScreenClickListener(PreviewScreen2.this).onClick(dialog, which);
                        }
                    }
            );

            b.setNegativeButton(R.string.cancel, null);
            b.show();
        } else if (v == btnBack) {
            onBackPressed();
        } else if (v == btnSave) {
            Analytics.trackEvent(getActivity(), "SaveLocal", "clickOnSaveButton", "1");
            // Saving needs at least as many free megabytes as getVideoBuilder4Size estimates. If
            // the draft matches the last export, the existing file is reported and nothing is
            // rebuilt. Otherwise doExport runs, and SaveFinishingTask handles what comes after.
            boolean check = checkFreeSpace();
            if (check) {
                if (shouldSaveNewVideoFile()) {
                    doExport(new SaveFinishingTask(this));
                } else {
                    Toast.makeText(
                            getActivity(),
                            String.format(
                                    getActivity().getString(R.string.PREVIEW_SCREEN_SAVE_SCUCCESS_HEADER),
                                    mGeneratedVideoFile), Toast.LENGTH_LONG).show();
                }
            } else {
                // A duration of 1 is the value of Toast.LENGTH_LONG.
                Toast.makeText(getActivity(), getActivity().getString(R.string.check_free_space_to_save_video),
                        1).show();
            }
        } else if (v == btnShare) {
            Analytics.trackEvent(getActivity(), "ShareVideo", "clickOnShareButton", "1");
            // Uses the same space check and reuse rule as saving. An unchanged draft opens the
            // share dialog straight away for the existing file, and a changed one is exported
            // first with ShareFinishingTask.
            boolean check = checkFreeSpace();
            if (check) {
                Logger.logWarning("PreviewScreen", "btnShare listener ...");
                if (shouldSaveNewVideoFile()) {
                    doExport(new ShareFinishingTask(this));
                } else {
                    showDialogShare(mGeneratedVideoFile);
                }
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.check_free_space_to_save_video),
                        1).show();
            }

        } else if (v == shareInstagram) {
            // Each app branch below follows one pattern. If the package is installed, an anonymous
            // ShareAction binds the package name, a dialog shows contentCopyPopup, and its OK
            // button shares mGeneratedVideoFile. Otherwise a dialog offers the store page. Only
            // this first branch also wraps the installed check in its try.
            Logger.logInfo("share instagram", "share instagram");
            try {
                if (appInstalledOrNot("com.instagram.android")) {
                    final ShareAction shareInstagram = new ShareAction() {

                        @Override
                        void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                          Intent sharingIntent, String app) {
                            PreviewScreen2.this.doShareVideo("com.instagram.android", title, subject, shareBody,
                                    uriShare, sharingIntent, app);
                        }

                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    TextView view = new TextView(getActivity());
                    view.setText(Html.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(18);
                    builder.setCustomTitle(view);
                    // contentCopyPopup is used as a format string with no arguments, so a literal
                    // percent sign in it must be written as %%.
                    builder.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.share_dialog_content_pupup_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // share builds the title, subject and intent for this app,
                                    // then calls the doShareVideo override above, which fills in
                                    // the package name.
                                    shareInstagram.share(mGeneratedVideoFile, "Share video with link",
                                            "Instagram");
                                }
                            });

                    AlertDialog alertDiag = builder.create();
                    alertDiag.show();

                } else {
                    showDialogRunChPlay("com.instagram.android", "Instagram");
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), String.format(getString(R.string.SHARE_VIDEO_FAIL), "Instagram"),
                        1)
                        .show();
                ex.printStackTrace();
            }

        }

        else if (v == shareYoutube) {
            Logger.logInfo("share youtube", "share youtube");
            // share treats the "Youtube" app name differently and leaves the date suffix off the
            // title and subject.
            if (appInstalledOrNot("com.google.android.youtube")) {
                try {
                    final ShareAction shareYoutube = new ShareAction() {

                        @Override
                        void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                          Intent sharingIntent, String app) {
                            PreviewScreen2.this.doShareVideo("com.google.android.youtube", title, subject,
                                    shareBody, uriShare, sharingIntent, app);
                        }

                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    TextView view = new TextView(getActivity());
                    view.setText(Html.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(18);
                    builder.setCustomTitle(view);
                    builder.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.share_dialog_content_pupup_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shareYoutube.share(mGeneratedVideoFile, "Share video with link",
                                            "Youtube");
                                }
                            });
                    AlertDialog alertDiag = builder.create();
                    alertDiag.show();


                } catch (Exception ex) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.SHARE_VIDEO_FAIL), "Youtube"),
                            1).show();
                    ex.printStackTrace();
                }

            } else {
                showDialogRunChPlay("com.google.android.youtube", "Youtube");
            }

        } else if (v == shareFacebook) {
            Logger.logInfo("share Facebook", "share Facebook");
            if (appInstalledOrNot("com.facebook.katana")) {
                try {
                    final ShareAction shareFacebook = new ShareAction() {

                        @Override
                        void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                          Intent sharingIntent, String app) {
                            PreviewScreen2.this.doShareVideo("com.facebook.katana", title, subject, shareBody,
                                    uriShare, sharingIntent, app);
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    TextView view = new TextView(getActivity());
                    view.setText(Html.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(18);
                    builder.setCustomTitle(view);
                    builder.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.share_dialog_content_pupup_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shareFacebook.share(mGeneratedVideoFile, "Share video with link",
                                            "Facebook");
                                }
                            });

                    AlertDialog alertDiag = builder.create();
                    alertDiag.show();

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.SHARE_VIDEO_FAIL), "Facebook"),
                            1).show();
                    ex.printStackTrace();
                }

            } else {
                showDialogRunChPlay("com.facebook.katana", "Facebook");
            }

        } else if (v == shareGmail) {
            Logger.logInfo("share shareGmail", "share shareGmail");
            if (appInstalledOrNot("com.google.android.gm")) {
                try {
                    final ShareAction shareGmail = new ShareAction() {

                        @Override
                        void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                          Intent sharingIntent, String app) {
                            PreviewScreen2.this.doShareVideo("com.google.android.gm", title, subject, shareBody,
                                    uriShare, sharingIntent, app);
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    TextView view = new TextView(getActivity());
                    view.setText(Html.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(18);
                    builder.setCustomTitle(view);
                    builder.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.share_dialog_content_pupup_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shareGmail.share(mGeneratedVideoFile, "Share video with link", "Gmail");
                                }
                            });

                    AlertDialog alertDiag = builder.create();
                    alertDiag.show();
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.SHARE_VIDEO_FAIL), "Gmail"),
                            1).show();
                    ex.printStackTrace();
                }

            } else {
                showDialogRunChPlay("com.google.android.gm", "Gmail");
            }

        } else if (v == shareSkype) {
            Logger.logInfo("share Skype", "share Skype");
            if (appInstalledOrNot("com.skype.raider")) {
                try {
                    final ShareAction shareSkype = new ShareAction() {

                        @Override
                        void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                          Intent sharingIntent, String app) {
                            PreviewScreen2.this.doShareVideo("com.skype.raider", title, subject, shareBody,
                                    uriShare, sharingIntent, app);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    TextView view = new TextView(getActivity());
                    view.setText(Html.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(18);
                    builder.setCustomTitle(view);
                    builder.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.share_dialog_content_pupup_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shareSkype.share(mGeneratedVideoFile, "Share video with link", "Skype");
                                }
                            });

                    AlertDialog alertDiag = builder.create();
                    alertDiag.show();


                } catch (Exception ex) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.SHARE_VIDEO_FAIL), "Skype"),
                            1).show();
                    ex.printStackTrace();
                }

            } else {
                showDialogRunChPlay("com.skype.raider", "Skype");
            }

        } else if (v == shareGoogle) {
            Logger.logInfo("share Google", "share Google");
            if (appInstalledOrNot("com.google.android.apps.plus")) {
                try {
                    final ShareAction shareGoogle = new ShareAction() {

                        @Override
                        void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                          Intent sharingIntent, String app) {
                            PreviewScreen2.this.doShareVideo("com.google.android.apps.plus", title, subject,
                                    shareBody, uriShare, sharingIntent, app);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    TextView view = new TextView(getActivity());
                    view.setText(Html.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(18);
                    builder.setCustomTitle(view);
                    builder.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.share_dialog_content_pupup_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shareGoogle.share(mGeneratedVideoFile, "Share video with link",
                                            "Google+");
                                }
                            });

                    AlertDialog alertDiag = builder.create();
                    alertDiag.show();


                } catch (Exception ex) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.SHARE_VIDEO_FAIL), "Google+"),
                            1).show();
                    ex.printStackTrace();
                }

            } else {
                showDialogRunChPlay("com.google.android.apps.plus", "Google");
            }

        } else if (v == shareTumblr) {
            Logger.logInfo("share Driver", "share Driver");
            if (appInstalledOrNot("com.tumblr")) {
                try {
                    final ShareAction shareTumblr = new ShareAction() {

                        @Override
                        void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                          Intent sharingIntent, String app) {
                            PreviewScreen2.this.doShareVideo("com.tumblr", title, subject, shareBody, uriShare,
                                    sharingIntent, app);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    TextView view = new TextView(getActivity());
                    view.setText(Html.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(18);
                    builder.setCustomTitle(view);
                    builder.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.share_dialog_content_pupup_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shareTumblr.share(mGeneratedVideoFile, "Share video with link", "Tumblr");
                                }
                            });

                    AlertDialog alertDiag = builder.create();
                    alertDiag.show();

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.SHARE_VIDEO_FAIL), "Tumblr"),
                            1).show();
                    ex.printStackTrace();
                }

            } else {
                showDialogRunChPlay("com.tumblr", "Tumblr");
            }

        } else if (v == shareDropbox) {
            Logger.logInfo("share Dropbox", "share Dropbox");
            if (appInstalledOrNot("com.dropbox.android")) {
                try {

                    final ShareAction shareDropbox = new ShareAction() {

                        @Override
                        void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                          Intent sharingIntent, String app) {
                            PreviewScreen2.this.doShareVideo("com.dropbox.android", title, subject, shareBody,
                                    uriShare, sharingIntent, app);
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(true);
                    TextView view = new TextView(getActivity());
                    view.setText(Html.fromHtml(getString(R.string.share_dilog_title_popup_copy)));
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(18);
                    builder.setCustomTitle(view);
                    builder.setMessage(Html.fromHtml(String.format(contentCopyPopup)));
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton(getString(R.string.share_dialog_content_pupup_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    shareDropbox.share(mGeneratedVideoFile, "Share video with link",
                                            "Dropbox");
                                }
                            });

                    AlertDialog alertDiag = builder.create();
                    alertDiag.show();

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.SHARE_VIDEO_FAIL), "Dropbox"),
                            1).show();
                    ex.printStackTrace();
                }

            } else {
                showDialogRunChPlay("com.dropbox.android", "Dropbox");
            }

        }
        else if (v == btnShowMore) {
            // Sends the video to any app through a plain share intent, with no package and no
            // chooser, using a title and subject with the date appended. It then closes the share
            // dialog. showDialogShare must already have set videoPath and dialogShare.
            Analytics.trackEvent(getActivity(), "ShareVideo", "Mores", "1");
            isShare = true;
            String shareTitle;

            String shareSubject;

            String shareBody;
            // Date
            Date date = new Date();
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.US);
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.US);
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy", Locale.US);
            String day = sdf2.format(date);
            String month = sdf.format(date);
            String year = sdf3.format(date);
            shareTitle = getString(R.string.SHARE_VIDEO_TITLE) + "-" + month
                    + " " + day + "," + year;
            shareSubject = getString(R.string.SHARE_VIDEO_SUBJECT) + "-"
                    + month + " " + day + "," + year;
            shareBody = getString(R.string.SHARE_VIDEO_BODY);

            // A file URI built from videoPath. The receiving app reads the video from it through
            // EXTRA_STREAM.
            Uri uriShare = Uri.fromFile(new File(videoPath));
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("video/mp4");
            sharingIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    shareSubject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    Html.fromHtml(shareBody));
            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uriShare);
            startActivity(sharingIntent);
            dialogShare.dismiss();


        }
        else if (v == actionButton) {
            // The play button steps through the states: paused resumes, playing pauses, and
            // stopped starts a fresh run through PreviewThread.
            if (mPlayState == PLAY_STATE.PAUSED) {
                resumePreview();
            } else if (mPlayState == PLAY_STATE.PLAYING) {
                pausePreview();
            } else if (mPlayState == PLAY_STATE.STOPPED) {
                startPreview();
            }
        }
    }

    /**
     * Only PLAYING moves to PAUSED, and no notify is needed. The frame callback checks the state
     * on its next frame and then waits until resume, stop or a restart notifies it.
     */
    final void pausePreview() {
        if (mPlayState == PLAY_STATE.PLAYING) {
            mPlayState = PLAY_STATE.PAUSED;
            Logger.logDebug("PreviewNative", "pausePreview: PAUSED.");
            actionButton.setVisibility(View.VISIBLE);
            pauseSound();
        }
    }

    /**
     * Returns 1000 ms when the draft lasts exactly 3000 ms and 3000 ms for any other total
     * duration. A 10000 ms draft therefore gets 3000.
     */
    private long getShowTimeTitle() {
        long showTime = 0;
        final VideoDraft videoDraft = getVideoDraft();
        if (videoDraft.getTotalDuration() == 3000) {
            showTime = 1000;
        } else {
            showTime = 3000;
        }
        return showTime;
    }

    /**
     * Sets PLAYING and notifies under the monitor, which releases a frame callback blocked in
     * PAUSED. The music resumes at the offset pauseSound saved.
     */
    private void resumePreview() {
        synchronized (this) {
            mPlayState = PLAY_STATE.PLAYING;
            notifyAll();
        }
        actionButton.setVisibility(View.INVISIBLE);
        playOrResumeSound();

    }

    /**
     * Work to run after an export finishes, tied to the screen it belongs to. videoFile is a
     * public field for the resulting video's path.
     */
    abstract static class FinishingTask implements Runnable {
        public String videoFile;

        final PreviewScreen2 screen;

        public FinishingTask(PreviewScreen2 s) {
            screen = s;
        }
    }

    void doExport(final FinishingTask task) {
        // Stops the native preview and the music before exporting, and sets the state to STOPPED
        // so no frame callback stays blocked.
        stopPreview();
        final MainActivity mainActivity = getMainActivity();
        // Returns before any flags are set if the fragment has no activity.
        if (mainActivity == null) {
            return;
        }
        mIsExporting = true;
        mCancelExport = false;
        final VideoBuilder vb = new VideoBuilder(mainActivity, getVideoDraft());
        // A subtitle is added only for a title with non-blank text. A title of spaces only gets
        // none.
        if (title != null && title.trim().length() > 0) {
            vb.addSubtitles(title);
        }
        final ProgressBarDialog prog = new ProgressBarDialog(mainActivity);
        prog.setMax(100);
        // The dialog cannot be cancelled or touched away, so it stays up for the whole export.
        // PreviewExportListener receives it together with the task.
        prog.setCancelable(false);
        prog.getWindow().setGravity(Gravity.BOTTOM);
        prog.getWindow().setDimAmount(0);
        prog.setCanceledOnTouchOutside(false);
        prog.setProgressNumberFormat(null);
        prog.setMessage(getActivity().getString(R.string.msg_building_video));
        prog.setProgress(0);
        prog.show();

        vb.setListener(new PreviewExportListener(this, prog, task, mainActivity));
        // The export runs in the background, and this method returns at once. The image-count
        // events are therefore tracked when an export starts, not when it finishes.
        vb.exportInBackground(null);
        int i = getVideoDraft().countInstagram();
        int j = getVideoDraft().countNonInstagram();
        Analytics.trackEvent(getActivity(), "ImageCount", "localImage",
                String.valueOf(j));
        Analytics.trackEvent(getActivity(), "ImageCount", "instaImage",
                String.valueOf(i));
    }

    @SuppressLint("NewApi")
    private boolean checkFreeSpace() {
        Logger.logWarning("PreviewScreen", "Sdcard available ...");
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        long sdAvailSize;
        // The long getters exist from API 18. The older path casts to long before multiplying,
        // because 4096 × 1000000 = 4096000000 is larger than Integer.MAX_VALUE.
        if (DeviceUtils.isApiLevelAtLeast(18)) {
            sdAvailSize = (statFs.getBlockSizeLong() * statFs
                    .getAvailableBlocksLong()) / (1024 * 1024);
        } else {
            sdAvailSize = ((long) statFs.getBlockSize() * statFs.getAvailableBlocks())
                    / (1024 * 1024);
        }

        Logger.logWarning("PreviewScreen", " memory Available :" + sdAvailSize);
        return sdAvailSize >= getVideoBuilder4Size();
    }

    /**
     * Estimates the export size from the configured longest side and the maximum length in
     * seconds, then divides by 1232896 and truncates. A maximum length of 30000 ms is passed as
     * 30.0 seconds.
     */
    public Long getVideoBuilder4Size() {
        final VideoConfig video = getPreferences().getVideoConfig();
        Long maxLength = getPreferences().getMaxLength();
        return (long) (VideoBuilder.estimateVideoSize(video.maxLongSide, maxLength / 1000F) / 1232896F);
    }

    /**
     * A new export is needed unless a previous one exists, its file is still on disk, and the key
     * stored in the draft equals the key built from its current contents. Any change to the
     * draft's inputs changes the built key and forces a rebuild.
     */
    private boolean shouldSaveNewVideoFile() {
        boolean shouldResaveNewVideo = true;
        if (mGeneratedVideoFile != null) {
            String keyExported = getVideoDraft().getKey();
            String key = getVideoDraft().buildKey();
            File checkFileExist = new File(mGeneratedVideoFile);
            if (checkFileExist.exists()
                    && key.equals(keyExported)) {
                shouldResaveNewVideo = false;

            }
        }
        return shouldResaveNewVideo;
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // Only that exception counts as absent.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Takes the path of the generated config and a callback for frames. PreviewThread treats the
     * return from this call as the end of the run, and a return value of -3 as a request to
     * restart.
     */
    static native int startPreviewNative(String preview,
                                         NativePreviewCallback callback);

    @SuppressLint("NewApi")
    private void showDialogRunChPlay(final String packageName, final String appName) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null || mainActivity.isDestroyed() || mainActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(String.format(mainActivity.getString(R.string.RUN_CHPLAY_MESSAGE),
                appName));
        builder.setTitle("No " + appName);
        builder.setPositiveButton("OK",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        runChPlay(packageName);
                    }
                });
        builder.setNegativeButton("Dismiss",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Same dialog as showDialogRunChPlay, but with an update message and a localised dismiss
     * label. It does not check the activity's state first.
     */
    final void showDialogRunChPlayUpdate(final String packageName, final String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(String.format(getString(R.string.RUN_CHPLAY_MESSAGE_UPDATE), appName));
        builder.setTitle("Update " + appName);
        builder.setPositiveButton("OK",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        runChPlay(packageName);
                    }
                });
        builder.setNegativeButton(getString(R.string.HISTORY_SCREEN_RUN_CHPLAY_DISSMISS),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    final void runChPlay(String packageName) {
        // Tries the store app's market scheme first. If no activity handles it, the web details
        // page opens instead, and that second attempt is not caught.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + packageName)));
        }
    }

    final void doShareVideo(String packageName, String title, String subject, String shareBody, Uri uri,
                            Intent sharingIntent, String app) {
        Analytics.trackEvent(getActivity(), "ShareVideo", app, "1");
        isShare = true;
        String shareTitle = getString(R.string.SHARE_VIDEO_TITLE);
        String shareSubject = getString(R.string.SHARE_VIDEO_SUBJECT);
        String shareBody2 = getString(R.string.SHARE_VIDEO_BODY);
        sharingIntent.setType("video/*");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareBody2));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, shareTitle);
        sharingIntent.setPackage(packageName);
        startActivityForResult(Intent.createChooser(sharingIntent, "Share using"), 1);
        dialogShare.dismiss();
    }

    @SuppressLint("NewApi")
    final void shareVideo(String packageName, String app) {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity == null || mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            return;
        }
        Date date = new Date();
        Analytics.trackEvent(getActivity(), "ShareVideo", app, "1");
        String day = new SimpleDateFormat("dd", Locale.US).format(date);
        String month = new SimpleDateFormat("MMMM", Locale.US).format(date);
        String year = new SimpleDateFormat("yyyy", Locale.US).format(date);
        String shareTitle = mainActivity.getString(R.string.SHARE_VIDEO_TITLE) + "-" + month
                + " " + day + "," + year;
        String shareSubject = mainActivity.getString(R.string.SHARE_VIDEO_SUBJECT) + "-"
                + month + " " + day + "," + year;
        String shareBody = mainActivity.getString(R.string.SHARE_VIDEO_BODY);
        Uri uri = Uri.fromFile(new File(videoPath));
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/mp4");
        sharingIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareBody));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setPackage(packageName);
        try {
            mainActivity.startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
            mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), getString(R.string.SHARE_VIDEO_FAIL), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Inner class so it can read resources through the fragment. Subclasses decide which package
     * the intent targets.
     */
    abstract class ShareAction {

        abstract void doShareVideo(String title, String subject, String shareBody, Uri uriShare,
                                   Intent sharingIntent, String app);

        /**
         * Builds the title, subject and body for one app and a fresh ACTION_SEND intent, then
         * hands them to doShareVideo.
         */
        public void share(final String path, String title, final String app) {
            String shareTitle;
            String shareSubject;
            String shareBody;
            if (app.equals("Youtube")) {
                shareTitle = getString(R.string.SHARE_VIDEO_TITLE);
                shareSubject = getString(R.string.SHARE_VIDEO_SUBJECT);
                shareBody = getString(R.string.SHARE_VIDEO_BODY);
            } else {
                // Date
                Date date = new Date();
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.US);
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.US);
                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy", Locale.US);
                String day = sdf2.format(date);
                String month = sdf.format(date);
                String year = sdf3.format(date);
                shareTitle = getString(R.string.SHARE_VIDEO_TITLE) + "-" + month
                        + " " + day + "," + year;
                shareSubject = getString(R.string.SHARE_VIDEO_SUBJECT) + "-"
                        + month + " " + day + "," + year;
                shareBody = getString(R.string.SHARE_VIDEO_BODY);
            }
            // A file URI for the video path. The new intent is passed down empty for the subclass
            // to fill in.
            Uri uriShare = Uri.fromFile(new File(path));
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            doShareVideo(shareTitle, shareSubject, shareBody, uriShare, sharingIntent, app);
        }
    }

    /*
     * Show the first image on preview screen
     */
    private class LoadImageTaskToPreview extends
            AsyncTask<Void, Void, Drawable> {

        private ArrayList<Image> list_image_keep;
        private boolean force;

        public LoadImageTaskToPreview(ArrayList<Image> list_image_keep,
                                      boolean force) {
            this.list_image_keep = list_image_keep;
            this.force = force;
        }

        @Override
        protected Drawable doInBackground(Void... arg0) {
            Drawable drawable;
            if (force) {
                return null;
            }
            try {
                // The loop body returns on its first pass, so only the first image in the list is
                // decoded.
                for (int i = 0; i < list_image_keep.size(); i++) {
                    InputStream inputStream = null;
                    boolean shouldCloseInputStream = false;

                    try {
                        final Image img = list_image_keep.get(i);
                        Log.e("LoadImageTaskGridImage",
                                "before getInputStream: "
                                        + System.currentTimeMillis());
                        final ContentResolver resolver = getActivity()
                                .getContentResolver();
                        // A thumbnail stream is tried first. Only when it is null is the full
                        // image stream opened instead.
                        inputStream = IOUtils.getThumb(resolver, img);
                        Log.e("LoadImageTaskGridImage",
                                "after getInputStream: "
                                        + System.currentTimeMillis());
                        if (inputStream != null) {
                            shouldCloseInputStream = true;
                        }
                        if (inputStream == null) {
                            inputStream = IOUtils.getInputStream(resolver, img);
                        }
                        Log.e("LoadImageTaskGridImage",
                                "after getInputStream: "
                                        + System.currentTimeMillis());
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 1;
                        // The first pass reads only the bounds. BitmapDecoder.computeSampleSize
                        // then picks the sample size from them with 256 and 256 × 256 as its
                        // limits.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, opts);

                        opts.inSampleSize = BitmapDecoder.computeSampleSize(opts,
                                256, 256 * 256);

                        opts.inJustDecodeBounds = false;
                        // The bounds pass has consumed the thumbnail stream, so it is closed and
                        // the image's key URI is opened fresh for the real decode.
                        if (shouldCloseInputStream) {
                            inputStream.close();
                            inputStream = getActivity().getContentResolver()
                                    .openInputStream(Uri.parse(img.getKey()));
                        }
                        Logger.logInfo(TAG, "getInputStream again: "
                                + System.currentTimeMillis());
                        Bitmap b = BitmapFactory.decodeStream(inputStream,
                                null, opts);
                        int[] error = {0};
                        // The decoded bitmap is transformed with the draft's settings at size 256
                        // before it becomes the grid icon. The error array receives a code from
                        // the call.
                        b = Utilities.transformBitmap(b, getVideoDraft(),
                                img, true, 256, false, 1, error);
                        Log.e("LoadImageTaskGridImage",
                                "after decodeStream: "
                                        + System.currentTimeMillis());
                        drawable = new BitmapDrawable(getResources(),
                                Utilities.getGridIcon(b, 256));
                    } catch (Exception ex) {
                        return null;
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            Log.e("LoadImageTaskGridImage",
                                    "inputStream.close: "
                                            + System.currentTimeMillis());
                        } catch (IOException e) {
                        }
                    }
                    return drawable;
                }
            } catch (Error e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A null result leaves the preview view's existing background in place.
            if (result != null) {
                previewImageView.setBackgroundDrawable(result);
            }
        }
    }

    @SuppressLint("InflateParams")
    public void showDialogShare(final String path) {
        uriShare = Uri.parse(path);
        videoPath = path;
        // custom dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Share");
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getLayoutInflater();
        View viewShare = inflater.inflate(R.layout.history_dialog_share, null);
        builder.setView(viewShare);
        View view = inflater.inflate(R.layout.history_dialog_title_bar, null);
        builder.setCustomTitle(view);
        dialogShare = builder.create();
        dialogShare.show();
        try {
            shareYoutube = (ImageView) dialogShare
                    .findViewById(R.id.shareYoutube);
            shareYoutube.setOnClickListener(this);

            shareInstagram = (ImageView) dialogShare
                    .findViewById(R.id.shareInstagram);
            shareInstagram.setOnClickListener(this);

            shareFacebook = (ImageView) dialogShare
                    .findViewById(R.id.shareFacebook);
            shareFacebook.setOnClickListener(this);
            shareGmail = (ImageView) dialogShare.findViewById(R.id.shareGmail);
            shareGmail.setOnClickListener(this);
            shareSkype = (ImageView) dialogShare.findViewById(R.id.shareSkype);
            shareSkype.setOnClickListener(this);
            shareGoogle = (ImageView) dialogShare
                    .findViewById(R.id.shareGoogle);
            shareGoogle.setOnClickListener(this);
            shareTumblr = (ImageView) dialogShare
                    .findViewById(R.id.shareTumblr);
            shareTumblr.setOnClickListener(this);
            shareDropbox = (ImageView) dialogShare
                    .findViewById(R.id.shareDropbox);
            shareDropbox.setOnClickListener(this);
            btnShowMore = (ImageView) dialogShare
                    .findViewById(R.id.btnShowMore);
            btnShowMore.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUri() {
        // Adds the video at videoPath to the media store and keeps the returned content URI in
        // uriShare. DATE_ADDED is in seconds, so 12345 ms becomes 12.
        sharingIntent = new Intent(Intent.ACTION_SEND);

        final String outputFileURL = videoPath;
        Logger.logDebug("Share Example", "outputFileURL: " + outputFileURL);

        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Video.Media.TITLE, "Picflip");
        values.put(MediaStore.Video.Media.DATE_ADDED, Calendar.getInstance()
                .getTimeInMillis() / 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, outputFileURL);
        uriShare = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Shows the blocking loading dialog and records the effect id in setIdAlreadyGen.
     */
    private void onCLickEffect(int effect) {
        mLoadingDialog.show();
        setIdAlreadyGen.add(effect);
    }

    /**
     * Does nothing for a draft with no images. Otherwise it starts both image tasks, and the
     * second one dismisses mLoadingDialog and shows the first-image container when it finishes,
     * even if it returns no drawable.
     */
    private void showFirstImage(final boolean force) {
        ArrayList<Image> images = getVideoDraft().getImages();
        if (images != null && images.size() > 0) {
            // Shows the first photo, then plays the preview.
            new PreviewStillLoadTask(this, this, images, true).execute(new Void[0]);
            new LoadImageTaskToPreview(images, force) {

                @Override
                protected void onPostExecute(Drawable result) {
                    super.onPostExecute(result);
                    mLoadingDialog.dismiss();
                    relFirstImg.setVisibility(View.VISIBLE);
                }
            }.execute();
        }
    }

    /**
     * Worker that runs native preview passes one after another. requestStartPreview queues start
     * ids. run waits for an id and for the previous pass to finish, then calls startPreviewNative,
     * which calls back with frames and ends with onNativePreviewFinish. halt stops everything and
     * ends the loop.
     */
    static class PreviewThread extends Thread implements NativePreviewCallback {
        /**
         * At 25 frames per second, frames are spaced at least 1000 / 25 = 40 ms apart.
         */
        private static final int FPS = 25;
        private Bitmap frameBitmap;
        private boolean isNativePreviewFinished;
        private boolean isFinised;
        /**
         * Only the number of entries matters. Each request adds one and each run removes one, so
         * two quick requests queue two runs in turn.
         */
        Vector<Integer> startIds;
        private long lastFrameTime;
        WeakReference<PreviewScreen2> ref;

        public PreviewThread(PreviewScreen2 scr) {
            super();
            this.isNativePreviewFinished = true;
            this.isFinised = true;
            startIds = new Vector<Integer>(1);
            lastFrameTime = 0;
            ref = new WeakReference<PreviewScreen2>(scr);
        }

        /**
         * Blocks on the thread's monitor until an id is queued or the thread is halted. It
         * consumes one id only when it is not halted, so false means the run loop should end.
         */
        private synchronized boolean hasNextStartId() {
            boolean hasNextStartId = false;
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

        /**
         * Stops the native run, marks both the pass and the thread finished, and wakes every
         * waiter on this monitor. Both hasNextStartId and run's wait loop then see isFinised and
         * leave.
         */
        public synchronized void halt() {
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
                // Waits once, and any notifyAll on the screen wakes it. The state is checked again
                // below, so a wake into STOPPED drops the frame.
                if (s.mPlayState == PLAY_STATE.PAUSED && !s.isDestroyed()) {
                    Logger.logDebug("PreviewNative", "onNativePreviewEvent: PAUSED, so wait here.");
                    try {
                        s.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!s.isDestroyed()) {
                if (s.mPlayState != PLAY_STATE.PLAYING) {
                    return;
                }

                if (this.frameBitmap == null) {
                    // Allocated once and reused for every frame. After an out-of-memory error the
                    // field is set to null, so the next frame tries to allocate again.
                    this.frameBitmap = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
                }

                try {
                    // data must hold at least 360 × 360 × 4 = 518400 bytes for an ARGB_8888 copy.
                    // A smaller buffer throws, the exception is caught here, and the bitmap keeps
                    // its previous pixels.
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    this.frameBitmap.copyPixelsFromBuffer(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    Logger.logWarning("PreviewNative", "Error processing frame: Out of memory.");
                    e.printStackTrace();
                    frameBitmap = null;
                }
                Logger.logDebug("PreviewNative", "Received image. ");

                // Busy-wait until the frame interval has passed, the thread halts or the screen goes away
                long tempTime;
                // Spins instead of sleeping. If the last frame went out at 1000 ms and this one is
                // ready at 1015, the loop spins until 1040. A halt or a destroyed screen ends the
                // spin early.
                do {
                    tempTime = System.currentTimeMillis();
                } while (tempTime - this.lastFrameTime < 1000 / FPS && !this.isFinised && !s.isDestroyed());
                if (s.isDestroyed()) {
                    Logger.logDebug("PreviewNative", "onNativePreviewEvent: Screen is destroyed [2]. So do nothing");
                    return;
                }
                Logger.logDebug("PreviewNative", "Show image. " + tempTime);
                // The same bitmap object goes out with every message, along with the percentage
                // reported by the native side.
                Message msg = s.mMHandler.obtainMessage();
                msg.arg1 = percentage;
                msg.obj = this.frameBitmap;
                s.mMHandler.sendMessage(msg);
                this.lastFrameTime = tempTime;
            } else {
                Logger.logDebug("PreviewNative", "onNativePreviewEvent: Screen is destroyed [1]. So do nothing");
                return;
            }

        }

        @Override
        public void onNativePreviewFinish(int result) {
            synchronized (this) {
                PreviewScreen2 s = null;
                if ((s = ref.get()) != null) {
                    this.isNativePreviewFinished = true;
                    this.notifyAll();
                    s.mMHandler.sendEmptyMessage(MHandler.MSG_PREVIEW_STOPPED);
                }
            }
        }

        public synchronized void requestStartPreview() {
            // Any native pass still running is stopped before the id is added. Its finish callback
            // then releases the run loop for the new id.
            PreviewScreen2.stopPreviewNative();
            this.startIds.add(1);
            Logger.logDebug("PreviewNative", "requestStartPreview: startIds count = " + this.startIds.size());
            this.notifyAll();
        }

        @Override
        public void run() {
            while (!this.isFinised) {
                Logger.logDebug("PreviewNative", "In loop");
                if (!hasNextStartId() || ref.get() == null) {
                    continue;
                }
                synchronized (this) {
                    while (true) {
                        PreviewScreen2 currentRef = ref.get();
                        // The loop waits only while a native run is still in progress. A halt, a
                        // finished run or a missing or destroyed screen all end the wait.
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
                // Returning here ends the thread itself, not just this pass.
                if (s == null || s.isDestroyed() || this.isFinised) {
                    Logger.logDebug("PreviewNative", "hasNextStartId: true, but the process is halted, so do nothing.");
                    return;
                }
                Logger.logError("PreviewNative", "Native Preview process is started.");
                s.mMHandler.sendEmptyMessage(MHandler.MSG_PREVIEW_STARTED);
                // Cleared before the native call, so a request that arrives during the pass waits
                // for this run to finish before starting another.
                this.isNativePreviewFinished = false;
                VideoBuilder builder = new VideoBuilder(s.getActivity(), s.getVideoDraft());
                String templatePath = builder.genConfigFile(null, 360, 360, "watermark-preview.png", true, null);
                int errorCode = 0;
                try {
                    errorCode = PreviewScreen2.startPreviewNative(templatePath, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception is treated as code 0, so no restart follows.
                    errorCode = 0;
                }
                Logger.logInfo("PreviewNative", "Native Preview process is stopped. " + errorCode);
                this.onNativePreviewFinish(0);
                // On -3 the screen restarts on the UI thread. startPreview queues a new id, and
                // the loop runs it on its next pass.
                if (errorCode == -3) {
                    Logger.logError("PreviewNative", "Native Preview process is returned with error code -3. Restart now.");
                    final PreviewScreen2 screen = s;
                    s.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            screen.startPreview();
                        }
                    });
                }
            }
            Logger.logError("PreviewNative", "PreviewThread is already halted.");
        }

        public void setNativePreviewFinished(boolean isNativePreviewFinished) {
            this.isNativePreviewFinished = isNativePreviewFinished;
        }

        @Override
        public void start() {
            // isFinised must be cleared before the thread starts, or run's loop condition would
            // exit immediately.
            this.isFinised = false;
            super.start();
        }
    }

    /**
     * Dismisses the dialog at once if it has been up long enough. Otherwise dismissal is posted
     * for the remaining time. Shown at 5000 and hidden at 5300 ms, delta is 300, so dismissal runs
     * 700 ms later.
     */
    final void hideLoadingPreviewDialog() {
        final long now = System.currentTimeMillis();
        final long delta = now - loadingPreviewDialogShowTime;
        if (delta >= MIN_PREVIEW_LOADING_DIALOG_SHOW_TIME) {
            loadingDialog.dismiss();
        } else {
            mMHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, MIN_PREVIEW_LOADING_DIALOG_SHOW_TIME - delta);
        }
    }

    final void trackUsingEffectTransition() {
        // A filter is reported only when the draft's sequence is non-zero. A transition is
        // reported only when the layout is not -2, and in each case only if the pager has a
        // selection.
        if (getVideoDraft().getSequence() != 0) {
            EffectItem item = mEffectViewPager.getSelectedFilter();
            if (item != null) {
                Analytics.trackEvent(getContext(), "TransitionOrEffect", "UseFilter", item.name);
            }
        }

        // -2 means no transition
        if (getVideoDraft().getLayout() != -2) {
            EffectItem item = mEffectViewPager.getSelectedTransition();
            if (item != null) {
                Analytics.trackEvent(getContext(), "TransitionOrEffect", "UseTransition", item.name);
            }
        }
    }

    /**
     * Halts the thread and drops the reference, so a later startPreview builds a fresh
     * PreviewThread.
     */
    private void releasePreviewThread() {
        if (mPreviewThread != null) {
            mPreviewThread.halt();
        }

        mPreviewThread = null;
    }

    private void stopPreview() {
        // Setting STOPPED under the monitor frees a paused frame callback. The native run then
        // stops, the progress bar is cleared and the music goes back to its start time.
        synchronized (this) {
            mPlayState = PLAY_STATE.STOPPED;
            notifyAll();
        }
        stopPreviewNative();
        progressBar.setProgress(0);
        stopSound();
    }

    @Override
    protected void onMediaScannerConnected(MediaScanConnection msc) {
        // The payload is expected to be an object array whose first element is the path to scan. A
        // null payload scans nothing.
        final Object[] args = (Object[]) (Object[]) msc.getPayload();
        if (args != null) {
            msc.scanFile(args[0].toString(), null);
        }
    }

    @Override
    protected void onScanCompleted(MediaScanConnection msc, String path, Uri uri) {
        // Closes the connection once the single requested file has been scanned.
        stopMediaScannerConnection();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logError("PreviewScreen", "onPause: ");
        // Leaving the screen pauses the preview and saves the music position for when the user
        // returns.
        pausePreview();
    }

    @Override
    protected void onRestoreInstanceStates(Bundle savedInstance) {
        super.onRestoreInstanceStates(savedInstance);
        // Reads the same key as onCreate and onContentViewCreated, defaulting to -1.
        mBackgroundPlayerOffset = savedInstance.getInt("backgroundPlayerOffset",-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isShare is set by every share path, so returning from another app after sharing may show
        // the rating prompt. The flag is then cleared so the prompt is checked only once per
        // share.
        if (isShare) {
            AppRater.checkRatingPrompt(getMainActivity());
            isShare = false;
        }
        if (progressShare != null && progressShare.isShowing())
            progressShare.dismiss();
    }

    @Override
    protected void onSaveScreenStates(Bundle outState) {
        super.onSaveScreenStates(outState);
        // Saves the music offset under the key that the restore paths read, and the play state
        // under its enum name.
        outState.putInt("backgroundPlayerOffset", mBackgroundPlayerOffset);
        outState.putString("playerState", mPlayState.name());
    }
}
