/*
 * Records a voice clip in a dialog with a one-button start/stop toggle and a seconds countdown
 * capped by the preferred maximum video length. Starting locks the dialog against cancelling,
 * attaches a callback to a reused RecordManagerHelper, starts a Timer-driven countdown, then
 * starts recording. When the helper reports the finished file, its bitrate and duration are read
 * and wrapped in a BgMusic passed to the registered listener, and the dialog is dismissed. A
 * non-null mTimer is the only "recording in progress" flag.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import solrivo.picmotion.data.AudioType;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.Prefs;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.sound.RecordManagerHelper;
import solrivo.picmotion.sound.waveform.WaveformData;

public class RecordingDialog extends Dialog {

    /**
     * Countdown length in whole seconds; stays 0 until startCountdown loads it from Prefs.
     */
    private int videoLength;

    Button button;
    TextView txtCountdown;
    /**
     * Non-null exactly while a countdown runs; isStarted and the timer task both test it.
     */
    Timer mTimer;

    private RecordManagerHelper mRecordManagerHelper;
    private OnRecordListner mOnRecordListner;

    long startTime = 0;
    /**
     * Used to run stopRecording outside the Timer's background thread.
     */
    Handler handler = new Handler();

    public RecordingDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.record_sound);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.recording_dialog);
        final Prefs p = new Prefs(getContext());
        // This local shadows the field and only sets the initial label, e.g. 15000 ms gives "15s".
        int videoLength = (int) (p.getMaxVideoLength() / 1000);

        button = (Button) findViewById(R.id.btn);
        txtCountdown = (TextView) findViewById(R.id.countdown);
        txtCountdown.setText(videoLength + "s");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same button starts or stops, depending on whether a countdown timer exists.
                if (!isStarted()) {
                    startRecording();
                } else {
                    stopRecording();
                    setCanceledOnTouchOutside(true);
                    setCancelable(true);
                }
            }
        });

    }

    private boolean isStarted() {
        return mTimer != null;
    }

    /**
     * Nulling mTimer also stops any timer tick already in flight from scheduling more work, since
     * the task checks it first.
     */
    private void stopCountdown() {
        if (mTimer != null)
            mTimer.cancel();

        startTime = 0;
        mTimer = null;
        button.setText(R.string.start_record);
    }

    private void startCountdown() {
        stopCountdown();

        if (videoLength <= 0) {
            final Prefs p = new Prefs(getContext());
            videoLength = (int) (p.getMaxVideoLength() / 1000);
        }
        button.setText(R.string.stop_record);

        startTime = System.currentTimeMillis();

        mTimer = new Timer();
        // Ticks every 10 ms with no initial delay, so the label refreshes well within each second.
        mTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if (mTimer != null) {
                    long currentTime = System.currentTimeMillis();
                    // Elapsed time is truncated to whole seconds: with videoLength 15 and 4.5 s
                    // elapsed, dt is 4 and the label shows "11s".
                    int dt = (int) ((currentTime - startTime) / 1000);
                    int cdt = videoLength - dt;
                    txtCountdown.post(new Runnable() {

                        @Override
                        public void run() {
                            txtCountdown.setText(cdt + "s");
                        }
                    });

                    // Once time runs out, stopping is handed to the handler; stopCountdown then
                    // clears mTimer so later ticks do nothing.
                    if (cdt <= 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                stopRecording();
                            }
                        });
                    }
                }
            }
        }, 0, 10);
    }

    private void startRecording() {
        // The dialog cannot be dismissed by touch or back while recording.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Any recording still in progress on a reused helper is stopped before a new one starts.
        if (mRecordManagerHelper != null) {
            mRecordManagerHelper.stopRecord();
        }

        if (mRecordManagerHelper == null) {
            mRecordManagerHelper = new RecordManagerHelper(getContext());
        }

        // The callback is replaced on every start, so only the latest listener receives file
        // events.
        mRecordManagerHelper.setOnRecordManagerHelper(new RecordManagerHelper.OnRecordManagerHelper() {

            @Override
            public void onRecordError(String filePath, MediaRecorder mr, int what, int extra) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.title_notice)
                        .setMessage(R.string.msg_err_record)
                        .setNegativeButton(R.string.close, null)
                        .create()
                        .show();
            }

            @SuppressLint("NewApi")
            @Override
            public void onFinishWriteToFile(String filePath) {
                try {
                    // load cheap sound file to information record as bit rate
                    WaveformData info = WaveformData.fromFile(filePath, null);
                    // Default bitrate used when the waveform data cannot be read from the file.
                    int bitRate = 17;
                    if (info != null) {
                        bitRate = info.getBitrate();
                    }

                    // A throwaway MediaPlayer is prepared just to read the clip's duration in
                    // milliseconds, then released.
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(filePath);
                    player.prepare();
                    long durationRecording = player.getDuration();
                    player.release();

                    // save information record and add to list
                    BgMusic music = new BgMusic();
                    // The recorded clip is treated as starting at offset 0 of the track.
                    music.setStartTime(0);
                    music.setDuration(durationRecording);
                    music.setMusicPath(filePath);
                    music.setType(AudioType.RECORD);
                    music.setBitrate(bitRate);

                    if (mOnRecordListner != null) {
                        mOnRecordListner.onRecordStop(music);
                    }
                } catch (Exception e) {
                    // On any failure while reading the file, the listener gets null instead of a
                    // BgMusic.
                    Logger.logError("RecordingDialog", "Error finishing record.");
                    e.printStackTrace();
                    mOnRecordListner.onRecordStop(null);
                }
                // end dialog
                try {
                    // Errors from dismissing an already closed dialog are ignored.
                    dismiss();
                } catch (Exception e) {
                }


            }
        });

        startCountdown();
        mRecordManagerHelper.startRecord();
    }

    /**
     * Shared by the button and the countdown's timeout path; restores cancelability first.
     */
    private void stopRecording() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        stopCountdown();
        // Recording is stopped only if the helper reports it is still recording.
        if (mRecordManagerHelper != null && mRecordManagerHelper.isRecording()) {
            mRecordManagerHelper.stopRecord();
        }


        dismiss();

    }

    public void setOnRecordListner(OnRecordListner l) {
        mOnRecordListner = l;
    }

    /**
     * Receives the recorded clip as a BgMusic, or null if reading the finished file failed.
     */
    public interface OnRecordListner {
        void onRecordStop(BgMusic music);
    }
}
