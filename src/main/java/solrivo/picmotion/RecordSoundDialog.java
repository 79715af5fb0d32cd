/*
 * Records audio for a fixed maximum length while a countdown runs. A click goes through
 * RecordButtonListener to startRecording, which makes the dialog non-cancellable, attaches a
 * RecordingCallback to the recorder and starts a Timer-driven CountdownTask. When the countdown
 * reaches zero or the button is pressed again, stopRecording cancels the timer, stops the recorder
 * and dismisses. The countdownTimer field also serves as the recording flag.
 */
package solrivo.picmotion;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;

import solrivo.picmotion.data.Preferences;
import solrivo.picmotion.sound.AudioRecorder;

public class RecordSoundDialog extends Dialog {
	OnMusicRecordedListener callback;
	TextView countdownText;
	/**
	 * Non-null only while a countdown runs; isRecording and CountdownTask both test it.
	 */
	Timer countdownTimer;
	long startTime = 0;
	Handler handler = new Handler();
	private AudioRecorder recorder;
	Button recordButton;
	/**
	 * Countdown length in seconds. startCountdown fills it from preferences when it is not
	 * positive; onCreate only uses a local of the same name.
	 */
	int maxSeconds;

	public RecordSoundDialog(Context context) {
		super(context);
	}

	final boolean isRecording() {
		return countdownTimer != null;
	}

	private void resetRecording() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		startTime = 0;
		countdownTimer = null;
		recordButton.setText(R.string.start_record);
	}

	private void startCountdown() {
		resetRecording();
		if (maxSeconds <= 0) {
			maxSeconds = (int) (new Preferences(getContext()).getMaxLength() / 1000);
		}
		recordButton.setText(R.string.stop_record);
		startTime = System.currentTimeMillis();
		countdownTimer = new Timer();
		// Fires immediately and then every 10 ms. Each tick recomputes the remaining time from
		// startTime instead of counting ticks.
		countdownTimer.scheduleAtFixedRate(new CountdownTask(this), 0,
				10);
	}

	final void startRecording() {
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		if(recorder != null) {
			recorder.stopRecording();
		}
		if(recorder == null) {
			recorder = new AudioRecorder(getContext());
		}
		recorder.setListener(new RecordingCallback(this));
		startCountdown();
		recorder.startRecording();
	}

	final void stopRecording() {
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		resetRecording();
		if(recorder != null && recorder.isRecording()) {
			recorder.stopRecording();
		}
		dismiss();
	}

	public void setCallback(OnMusicRecordedListener listener) {
		this.callback = listener;
	}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	      setTitle(R.string.record_sound);
	      setCanceledOnTouchOutside(true);
	      setCancelable(true);
	      setContentView(R.layout.recording_dialog);

	      final Preferences preferences = new Preferences(getContext());
	      int maxSeconds = (int) (preferences.getMaxLength() / 1000);

	      recordButton = (Button) findViewById(R.id.btn);
	      countdownText = (TextView) findViewById(R.id.countdown);
	      countdownText.setText(maxSeconds + "s");

	      recordButton.setOnClickListener(new RecordButtonListener(this));
      }
}
