/*
 * Screen fragment where the user picks background music, sees it as a waveform, and saves it with
 * the chosen start point to the video draft. A song arrives through onSongPicked from the picker,
 * restored state or the fragment arguments. Formats that WaveformData supports load straight into
 * the waveform; others go through MusicConvertTask first. saveMusicToDraft builds a BgMusic from
 * pickedMusic and the waveform's positions, and pause and destroy stop playback. pickedMusic is
 * the shared state: it is saved by content URI and offset, and read by the convert task and the
 * save step.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import solrivo.picmotion.log.Logger;
import solrivo.picmotion.base.ScreenFragment;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.MusicInfo;
import solrivo.picmotion.sound.SongPickListener;
import solrivo.picmotion.sound.SongPickerFragment;
import solrivo.picmotion.sound.waveform.WaveformData;
import solrivo.picmotion.sound.waveform.WaveformListener;
import solrivo.picmotion.sound.waveform.WaveformViewWrapper;

public class SelectMusicScreen extends SongPickerFragment implements View.OnClickListener, SongPickListener {

    WaveformViewWrapper waveform;
    private TextView artistText, nameText, durationText;
    ImageView addMusicButton, recordButton;
    private Button addMusicSmallButton;
    private ImageView backButton, timingButton;

    MusicInfo pickedMusic;

    Handler waveformHandler = new Handler();
    ProgressDialog progressDialog;

    private WaveformListener waveformListener = new MusicLoadListener(this);

    public SelectMusicScreen() {
        setLayout(R.layout.select_music_screen);
    }

    /**
     * Both times are in milliseconds and are shown as whole seconds. For example, 65500 and 130000
     * become formatDuration(65) and formatDuration(130), with the fractions dropped by integer
     * division.
     */
    void updateDurationText(long startTime, long endTime) {

        Logger.logInfo("updateTextDuration... " + startTime + " -- " + endTime);

        String text = DeviceUtils.formatDuration((int) (startTime / 1000L)) + " - " +
                DeviceUtils.formatDuration((int) (endTime / 1000L));

        durationText.setText(text);
    }

    /**
     * Called from onPause and onDestroy so that waveform playback is stopped whenever the screen
     * goes away.
     */
    private void getSongProjection() {

        if (waveform != null)
            waveform.stopPlayback();
    }


    private void showMusicInfo() {
        if (pickedMusic != null) {
            // The text views are assigned in onContentViewCreated; any exception while setting the
            // text is ignored.
            try {
                artistText.setText(pickedMusic.artist);
                nameText.setText(pickedMusic.title);
            } catch (Exception e) {
            }
        }
    }

    private void openMusicPicker() {
        retryPick();
    }

    private void openMusicPickerFromButton() {
        retryPick();
    }


    private void goBack() {
        goBackScreen();
    }

    private void saveMusicToDraft() {

        // Saves when the waveform has a loaded sound file or the picked music has a non-empty
        // path; otherwise the draft's music is cleared.
        if (waveform.hasSoundFile() || (pickedMusic != null && (pickedMusic.filePathUri != null &&
                pickedMusic.filePathUri.length() > 0))) {

            BgMusic bgMusic = new BgMusic();
            bgMusic.setMusicPath(pickedMusic.filePathUri);
            bgMusic.setDuration(waveform.getMilisecondsEndSoundFile());
            bgMusic.setStartTime(waveform.getMilisecondsStartPosition());
            bgMusic.setDuration(waveform.getMilisecondsEndSoundFile());
            // Bitrate falls back to 128 when there is no decoded sound file and is limited to
            // 1..128. For example, 320 becomes 128, 0 becomes 128, and 96 stays 96. Sample rate
            // defaults to 44100 when it is unknown or zero.
            int bitrate = 0, samplerate = 0;
            if (waveform.getCheapSoundFile() != null) {
                bitrate = waveform.getCheapSoundFile().getBitrate();
                samplerate = waveform.getCheapSoundFile().getSampleRate();
                Logger.logInfo("SelectMusicScreen", "handleButtonRecordTiming: SampleRate=" +
                        samplerate);
            } else {
                bitrate = 128;
            }

            if (samplerate == 0) {
                samplerate = 44100;
            }
            if (bitrate > 128) bitrate = 128;
            if (bitrate <= 0) bitrate = 128;

            // The title field is given the content URI, and the sample rate is passed to
            // setPosition.
            bgMusic.setTitle(pickedMusic.mediaContentUri);
            bgMusic.setBitrate(bitrate);
            bgMusic.setPosition(samplerate);

            getVideoDraft().setMusic(bgMusic);

        } else {
            getVideoDraft().setMusic(null);
        }

        // Both branches end by returning to the previous screen.
        goBackScreen();
    }

    @Override
    public void onPickCancelled() {

        Logger.logInfo("onCancelPickMusic... " + pickedMusic);
        if (pickedMusic != null) {
            onSongPicked(pickedMusic);
        }
    }

    @Override
    public void onSongPicked(MusicInfo pickedMusic) {

        // A null pick is ignored, and the current song is kept.
        if (pickedMusic != null) {

            Logger.logInfo("pick song : " + pickedMusic.filePathUri + "--- "
                    + pickedMusic.startOffset);

            this.pickedMusic = pickedMusic;
            showMusicInfo();

            if (WaveformData.isSupported(pickedMusic.getFilePathUri()))
                waveform.setSoundFile(this.pickedMusic.filePathUri);
            else {
                // This screen is passed both as the target of the result and as the task's
                // DownloadHost.
                new MusicConvertTask(this, this, pickedMusic).execute();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // btnAddMusic is matched by id and the other buttons by the fields set in
        // onContentViewCreated; only the first matching branch runs.
        if (v.getId() == R.id.btnAddMusic) {
            openMusicPicker();
        } else if (v == addMusicSmallButton) {
            openMusicPickerFromButton();
        } else if (v == backButton) {
            goBack();
        } else if (v == timingButton) {
            saveMusicToDraft();
        } else if (v == backButton) {
            goBackScreen();
        } else if (v == recordButton) {
            Bundle bundle = new Bundle();
            // The record screen receives the mode as the ordinal of AudioSourceType.RECORD, so
            // reordering that enum changes the value it reads.
            bundle.putInt("mode", AudioSourceType.RECORD.ordinal());
            loadScreen(ScreenFragment.createInstance(RecordTimingScreen.class, bundle));
        }
    }

    @Override
    protected void onContentViewCreated(Bundle savedInstanceState) {
        Log.d("SelectMusicScreen", "onContentViewCreated");
        Analytics.trackScreen(getActivity(), "SelectMusicScreen");
        // The screen registers itself as the pick listener before any path below can open the
        // picker or call onSongPicked.
        setListener(this);

        Logger.logInfo("onContentViewCreated...");
        addMusicButton = (ImageView) findViewById(R.id.btnAddMusic);
        addMusicSmallButton = (Button) findViewById(R.id.btnAddMusicSmall);
        backButton = (ImageView) findViewById(R.id.btnBackScreen);
        timingButton = (ImageView) findViewById(R.id.btnRecordingTiming);
        recordButton = (ImageView) findViewById(R.id.btnRecordSound);

        addMusicButton.setOnClickListener(this);

        addMusicSmallButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        timingButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        artistText = (TextView) findViewById(R.id.txtArtist);
        nameText = (TextView) findViewById(R.id.txtMusicName);
        durationText = (TextView) findViewById(R.id.txtDuration);

        waveform = (WaveformViewWrapper) findViewById(R.id.waveform);
        waveform.setOnWaveformListener(waveformListener);

        // The song comes from, in order: saved state, a pickedMusic the fragment still holds, then
        // the arguments. Only when none of these exist does the picker open. Saved state or
        // arguments without a non-empty URI leave the screen empty and do not open the picker.
        if (savedInstanceState != null) {

            String musicUri = savedInstanceState.getString("pickedMusicUri", "");
            Logger.logInfo("savedInstanceStates... " + musicUri);

            if (musicUri.length() > 0) {
                long offset = savedInstanceState.getLong("pickedMusicOffset", 0);
                pickedMusic = getSongFromUri(getActivity(), Uri.parse(musicUri));
                pickedMusic.startOffset = offset;
                onSongPicked(pickedMusic);
            }

        } else if (pickedMusic != null) {
            onSongPicked(pickedMusic);
        } else if (getArguments() != null) {

            String musicUri = getArguments().getString("pickedMusicUri");
            if (musicUri != null && musicUri.length() > 0) {
                long offset = getArguments().getLong("pickedMusicOffset", 0);
                pickedMusic = getSongFromUri(getActivity(), Uri.parse(musicUri));
                pickedMusic.startOffset = offset;
                onSongPicked(pickedMusic);
            }

        } else {
            openMusicPicker();
        }

        Logger.logInfo("musicPickIsNull : " + (pickedMusic == null) + " --- savedInstanceStates : " + (savedInstanceState == null));
    }

    @Override
    public void onDestroy() {
        // Clears every key in the "states" preferences file, not just keys written by this screen.
        getMainActivity().getSharedPreferences("states", Context.MODE_PRIVATE).edit().clear().commit();
        getSongProjection();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getSongProjection();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveScreenStates(Bundle outState) {
        super.onSaveScreenStates(outState);

        if (pickedMusic != null) {
            // The content URI is saved, not the file path. On restore, getSongFromUri rebuilds the
            // song from it, so a converted WAV path is not kept and an unsupported format is
            // converted again.
            outState.putString("pickedMusicUri", pickedMusic.mediaContentUri);
            outState.putLong("pickedMusicOffset", pickedMusic.startOffset);
        }
    }


}
