/*
 * Records microphone audio into a new 3GPP file on each startRecord, stored in the temp record
 * directory and capped at the max video length from Prefs. stopRecord stops and releases the
 * recorder and, when a listener is set, reports the file's path. Recorder errors go to the
 * listener's onRecordError along with the current file path.
 */
package solrivo.picmotion.sound;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import solrivo.picmotion.data.Prefs;
import solrivo.picmotion.util.Common;

public class RecordManagerHelper {
	public interface OnRecordManagerHelper {
		void onFinishWriteToFile(String path);

		void onRecordError(String path, MediaRecorder mr, int what, int extra);
	}
	public OnRecordManagerHelper mOnRecordManagerHelper;
	public void setOnRecordManagerHelper(OnRecordManagerHelper onRecordManagerHelper) {
		this.mOnRecordManagerHelper = onRecordManagerHelper;
	}

	private boolean mIsRecording;
	private MediaRecorder mRecorder;
	private File tmpDir;
	private long maxLength;
	private String mTempRecordFilePath;
	
	public RecordManagerHelper(Context parent) {
		Prefs prefs = new Prefs(parent);
		tmpDir = Common.initTempRecordDir();
		maxLength = prefs.getMaxVideoLength();
	}

	/**
	 * Stop errors are swallowed, and the recorder is released either way. onFinishWriteToFile
	 * fires whenever the file exists, even if stop threw.
	 */
	public void stopRecord() {
		mIsRecording = false;
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
			}
			mRecorder.release();
			mRecorder = null;
			if (mOnRecordManagerHelper != null) {
				if (isRecordFileAvaiable()) {
					mOnRecordManagerHelper.onFinishWriteToFile(getRecordFilePath());
				}
			}
		}
	}

	public void startRecord() {
		// The flag is set before setup, and an exception from creating, preparing or starting is
		// only printed, so isRecording still reports true in that case.
		mIsRecording = true;
		try {
			createRecorder();
			mRecorder.prepare();
			mRecorder.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	/**
	 * True only for a non-empty stored path that names an existing regular file.
	 */
	public boolean isRecordFileAvaiable() {
		if (mTempRecordFilePath != null && mTempRecordFilePath.length() > 0) {
			File f = new File(mTempRecordFilePath);
			if (f.exists() && f.isFile()) {
				return true;
			}
		}
		return false;
	}

	public String getRecordFilePath() {
		return mTempRecordFilePath;
	}

	private void createRecorder() throws IOException {
		// Any previous recorder is stopped and released first. A failed stop is ignored,
		// including when there is no recorder.
		try {
			mRecorder.stop();
		} catch (Exception e) {
		}
		if (mRecorder != null)
			mRecorder.release();
		mRecorder = null;

		// A millisecond timestamp name gives each start its own file, and the stored path serves
		// stopRecord, getRecordFilePath and the error callback.
		mTempRecordFilePath = tmpDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".3gpp";
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the source set before the format, and the format set before the
		// output file and encoder, all before prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(mTempRecordFilePath);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		// maxLength is in milliseconds, so the 15000 ms default caps a recording at 15 seconds.
		mRecorder.setMaxDuration((int) maxLength);
		mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				if(mOnRecordManagerHelper!=null)
					mOnRecordManagerHelper.onRecordError(mTempRecordFilePath, mr, what, extra);
			}
		});
	}
}
