/*
 * Lets the user time how long each photo of the video draft is shown, choose or record background
 * audio, enter a title and move on to preview. onContentViewAboutToCreated shows a loading dialog,
 * onContentViewInitialized looks up the views, and onContentViewCreated wires listeners and loads
 * the images; ImageTimingCallback later dismisses the dialog and applies an even default timing.
 * The record button starts music and the progress view, which reports back through setSegment,
 * setSegmentDuration and setDuration. setDuration writes the per-image durations into the draft
 * and schedules a delayed apply and reset. Audio is chosen through a context menu on the add-music
 * button.
 */
package solrivo.picmotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.data.AudioType;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.Image;
import solrivo.picmotion.view.ImageTimingView;
import solrivo.picmotion.view.ProgressDialog2;
import solrivo.picmotion.view.ProgressListener;
import solrivo.picmotion.view.ProgressTimingView;
import solrivo.picmotion.view.VideoLengthDropDown;

public class RecordTimingScreen extends ScreenFragment implements View.OnClickListener, ProgressListener {
    /**
     * This view, progressTimingView, titleEdit and loadingDialog are package-visible so the helper
     * runnables and listeners in this package can reach them.
     */
    ImageTimingView imageTimingView;
    ProgressTimingView progressTimingView;
    EditText titleEdit;
    private NumberFormat timeFormat;
    private ImageView addMusicButton,  backButton, recordPhotoButton, previewButton;
    private ImageView cancelCutButton, cutNextButton;
    private TextView videoLengthText;
    private VideoLengthDropDown videoLengthDropDown;
    private Typeface typeface;
    /**
     * Dismissed by ImageTimingCallback, and also on pause, view destruction and detach.
     */
    ProgressDialog2 loadingDialog;
    private MediaPlayer mediaPlayer;
    /**
     * Images whose durations are edited while timing runs. They are taken from the draft on the
     * first content creation and kept across later recreations; setDuration writes a filtered list
     * to the draft but leaves this list as it is.
     */
    private List<Image> images;
    /**
     * Set when the music picker is opened, so screen-view tracking is skipped once on return.
     */
    private boolean returningFromSubScreen = false;

    // Native video builder library
    static {
        // Loads the native library when the class is first initialised, before any instance
        // exists.
        System.loadLibrary("videobuilder");
    }

    public RecordTimingScreen() {
        super();
        setLayout(R.layout.record_photo_timings_screen);
    }

    private boolean canRecord() {
        return true;
    }

    /**
     * Opens a new recording dialog; its result goes to RecordedMusicListener, which stores the
     * clip on the draft.
     */
    final void showRecordSoundDialog() {
        RecordSoundDialog dialog = new RecordSoundDialog(getActivity());
        dialog.setCallback(new RecordedMusicListener(this));
        dialog.show();
    }

    /**
     * Leaves timing mode, sets the progress view's maximum, and gives each draft image an equal
     * share by integer division. For example, 10000 ms over 3 images gives 3333 ms each, and the 1
     * ms remainder is dropped. The draft's image list must be non-empty, since the share divides
     * by its size.
     */
    final void applyTotalDuration(long duration) {
        cancelCut();
        progressTimingView.setMaxDuration(duration);
        // Reads the draft's list, not this.images, so it follows any trimming done by setDuration.
        ArrayList<Image> images = getVideoDraft().getImages();
        long eachDuration = duration / images.size();
        for (Image image : images) {
            image.setDuration(eachDuration);
        }
    }

    /**
     * Plays the draft's audio from its stored start offset and replaces any current player. Errors
     * while loading or starting are swallowed, so timing goes on without sound.
     */
    private void startBgMusic() {
        BgMusic music = getVideoDraft().getMusic();
        if(music != null && music.getMusicPath() != null) {
            String path = music.getMusicPath();
            long startTime = music.getStartTime();
            releaseMediaPlayer();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                // seekTo takes milliseconds as an int, so the long offset is narrowed.
                mediaPlayer.seekTo((int) startTime);
                mediaPlayer.start();
                mediaPlayer.setVolume(1, 1);
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    /**
     * Stops the player if it is playing, then releases and clears it. Exceptions are swallowed so
     * they do not propagate into the pause and teardown paths that call this.
     */
    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Starts the draft's audio if there is any, then runs the progress view with recording mode
     * off. The progress view then reports segments through the ProgressListener methods below.
     */
    private void prepareTimingMode() {
        if(getVideoDraft().getMusic() != null) { //Start background music
            startBgMusic();
        }

        progressTimingView.setRecordingMode(false);
        progressTimingView.start();
    }

    private void stopPlayback() {
        releaseMediaPlayer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the loading dialog does not stay up once the screen is paused.
        if(loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Swaps the record button for the cut controls, then starts the timing run.
     */
    private void showCutControls() {
        recordPhotoButton.setVisibility(View.GONE);
        findViewById(R.id.layoutButtonCutPhoto).setVisibility(View.VISIBLE);
        findViewById(R.id.btnCancelCut).setVisibility(View.VISIBLE);
        prepareTimingMode();
    }

    /**
     * Restores the idle controls, pauses and resets the progress view, clears the image selection
     * and stops the audio. Each view is null-checked, so a call made before the views are found
     * skips them.
     */
    private void cancelCut() {
        if (recordPhotoButton != null)
            recordPhotoButton.setVisibility(View.VISIBLE);
        if (findViewById(R.id.layoutButtonCutPhoto) != null)
            findViewById(R.id.layoutButtonCutPhoto).setVisibility(View.GONE);
        View btnCancelCut = findViewById(R.id.btnCancelCut);
        if (btnCancelCut != null)
            btnCancelCut.setVisibility(View.GONE);

        if(progressTimingView != null) {
            progressTimingView.pause();
            progressTimingView.reset();
        }
        if(imageTimingView != null) {
            imageTimingView.resetSelection();
        }
        stopPlayback();
    }

    private void pauseTiming() {
        progressTimingView.cutToNextPhoto();
    }

    /**
     * Progress view callback: highlights the image for the current segment index.
     */
    @Override
    public void setSegment(int segment) {
        imageTimingView.selectImage(segment);
    }

    /**
     * Stores a segment's duration on the image at the same index. Indices outside the list are
     * ignored, and any exception is swallowed, including the one thrown when the list is null.
     */
    @Override
    public void setSegmentDuration(int segment, long duration) {
        try {
            if (segment >= 0 && segment < images.size()) {
                Image image = images.get(segment);
                image.setDuration(duration);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Progress view callback at the end of a run. It stops the audio, copies each block's duration
     * onto the image at the same index, and stores only the images with a positive duration as the
     * draft's new list. It then restores the idle controls; after 700 ms it applies the total to
     * the image view, and after 1700 ms it resets the progress view.
     */
    @Override
    public void setDuration(long duration) {
        stopPlayback();
        //update duration of selected image
        final ArrayList<Image> imgUris = new ArrayList<Image>();
        // Reads only indices present in both the blocks and the images: 5 blocks and 4 images give
        // 4, and a null list gives 0.
        int count = Math.min(progressTimingView.getCountBlock(),images == null ? 0 :  images.size());
        for (int i = 0; i < count; i++) {
            long blockDuration = progressTimingView.getBlockDuration(i);
            // Images whose block got no time are left out, so the draft can end up with fewer
            // images than this.images.
            if (blockDuration <= 0) {
                continue;
            }
            Image image = images.get(i);
            image.setDuration(blockDuration);
            imgUris.add(image);
        }
        getVideoDraft().setImages(imgUris);

        // The two delays fix the order: the image view gets the total first, and the progress view
        // is reset one second later.
        new Handler().postDelayed(new ApplyTimingRunnable(this,duration), 700);
        new Handler().postDelayed(new ResetTimingRunnable(this), 1700);

        recordPhotoButton.setVisibility(View.VISIBLE);
        // The cut controls are hidden only while the screen is visible; the record button above is
        // shown either way.
        if(isVisibleToUser()){
            findViewById(R.id.layoutButtonCutPhoto).setVisibility(View.GONE);
            findViewById(R.id.btnCancelCut).setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Routes clicks from the buttons wired in onContentViewCreated by comparing view identity.
     */
    @Override
    public void onClick(View v) {
        if (v == recordPhotoButton) {
            showCutControls();
        } else if (v == cancelCutButton) {
            cancelCut();
        } else if (v == cutNextButton) {
            pauseTiming();
        } else if (v == backButton) {
            // Going back drops any chosen audio from the draft.
            getVideoDraft().setMusic((BgMusic) null);
            goBackScreen();
        } else if (v == previewButton) {
            ArrayList<Image> imgUris = getVideoDraft().getImages();
            // Preview needs at least one image in the draft, and setDuration may have trimmed that
            // list.
            if (imgUris == null || imgUris.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.err_no_photos_selected);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
                return;
            }
            // The title goes to the preview screen under the key "title".
            String title = titleEdit.getText().toString() != null ? titleEdit.getText().toString()  : "";
            Bundle args = new Bundle();
            args.putString("title",title);
            loadScreen(ScreenFragment.createInstance(PreviewScreen2.class, args));
        } else if (v == addMusicButton) {
            // Refused while a timing run is active; otherwise the menu built in
            // onCreateContextMenu opens.
            if(progressTimingView.isRunning()) {
                Toast.makeText(getActivity(), R.string.alert_record_timing_busy, Toast.LENGTH_LONG).show();
                return;
            }
            addMusicButton.showContextMenu();
        }
    }

    @Override
    protected void onContentViewAboutToCreated(Bundle savedInstanceState) {
        super.onContentViewAboutToCreated(savedInstanceState);
        loadingDialog = new ProgressDialog2(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    protected void onContentViewCreated(Bundle savedInstanceState) {
        registerForContextMenu(addMusicButton);
        addMusicButton.setOnClickListener(this);

        titleEdit.setOnEditorActionListener(new HideKeyboardOnDoneListener(this));

        videoLengthText = (TextView) findViewById(R.id.txtVideoLength);
        videoLengthText.setTypeface(typeface);

        videoLengthDropDown = (VideoLengthDropDown) findViewById(R.id.spVideoLength);
        long maxLength = getPreferences().getMaxLength();
        progressTimingView.setMaxDuration(maxLength);

        videoLengthDropDown.setOnItemSelectedListener(new VideoLengthSelectedListener(this));

        recordPhotoButton.setOnClickListener(this);
        cancelCutButton.setOnClickListener(this);
        cutNextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        progressTimingView.setOnProgressTimingListener(this);
        imageTimingView.setOnImageTimingListener(new ImageTimingCallback(this));

        // Kept from an earlier pass when the view is recreated, so returning from a sub-screen
        // reuses this list.
        if(images == null) {
            images = getVideoDraft().getImages();
        }
        // The progress view gets one block per image.
        progressTimingView.setCountImage(images.size());
        imageTimingView.setListImageUriPath(images);
        // Screen views are tracked on every creation except the first one after the music picker
        // was opened.
        if(!returningFromSubScreen){
            Analytics.trackScreen(getActivity(), "RecordTimingScreen");
            Log.d("RecordTimingScreen", "onContentViewCreated: Track screen view");
        }
        else {returningFromSubScreen = false;}
        // Opened by the music screen's record button: the recorder comes up once.
        if (getArguments() != null && getArguments().getInt("mode", -1) == AudioSourceType.RECORD.ordinal()) {
            getArguments().remove("mode");
            showRecordSoundDialog();
        }
    }

    @Override
    protected void onContentViewInitialized(View aView) {
        super.onContentViewInitialized(aView);

        progressTimingView = (ProgressTimingView) findViewById(R.id.progressTimingView);

        timeFormat = NumberFormat.getInstance();
        // Numbers are shown with exactly three integer digits: 7 becomes 007, and 1234 becomes
        // 234.
        timeFormat.setMinimumIntegerDigits(3);
        timeFormat.setMaximumIntegerDigits(3);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/Raleway-Light.otf");
        addMusicButton = (ImageView) findViewById(R.id.btnAddMusicTimmingScreen);
        addMusicButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.txtTitle);
        titleEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        videoLengthText = (TextView) findViewById(R.id.txtVideoLength);
        videoLengthText.setTypeface(typeface);
        videoLengthDropDown = (VideoLengthDropDown) findViewById(R.id.spVideoLength);
        recordPhotoButton = (ImageView) findViewById(R.id.btnRecordPhotoTiming);
        cancelCutButton = (ImageView) findViewById(R.id.btnCancelCut);
        cutNextButton = (ImageView) findViewById(R.id.btnCutToNextPhoto);
        backButton = (ImageView) findViewById(R.id.btnBackScreen);
        previewButton = (ImageView) findViewById(R.id.btnPreview);
        imageTimingView = (ImageTimingView) findViewById(R.id.imageTimingView);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == 1) {
            BgMusic music = (getVideoDraft() != null ? getVideoDraft().getMusic() : null);
            Bundle args = null;
            // Only picked music, not a recording, reopens the picker at its previous title and
            // offset.
            if (music != null && music.getType() == AudioType.MUSIC) {
                args = new Bundle();
                args.putString("pickedMusicUri", music.getTitle());
                args.putLong("pickedMusicOffset", music.getStartTime());
                args.putString("startupMessage", getString(R.string.msg_loading_music));
            }
            loadScreen(ScreenFragment.createInstance(SelectMusicScreen.class, args));
            // Makes the next onContentViewCreated skip screen tracking.
            returningFromSubScreen = true;
        } else if(itemId == 2) {
            showRecordSoundDialog();
        } else if (itemId == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.confirm_delete_audio);
            builder.setPositiveButton(R.string.ok, new RemoveAudioListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(v == addMusicButton) {
            BgMusic music = getVideoDraft() != null ? getVideoDraft().getMusic() : null;
            boolean hasMusic = music != null;
            boolean isMusic = hasMusic  && music.getType() == AudioType.MUSIC;
            menu.add(0, 1, 0, isMusic ? R.string.add_edit_music : R.string.add_music);
            if(canRecord()) {
                menu.add(0, 2, 0, R.string.record_sound);
            }
            if(hasMusic) {
                menu.add(0, 3, 0, R.string.remove_audio);
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Stops playback and closes the loading dialog before the view is torn down, so neither
        // outlives it.
        stopPlayback();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
