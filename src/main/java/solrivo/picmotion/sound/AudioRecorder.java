/*
 * startRecording builds a new MediaRecorder for each take, writing to a new timestamp-named file
 * in the temporary records directory and capping its length with the saved maximum from
 * Preferences. stopRecording ends and releases it, then gives the listener the path if the file
 * exists. Recorder errors reach the same listener through RecorderErrorListener. The recording
 * flag follows the calls made, not whether the recorder really started.
 */
package solrivo.picmotion.sound;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

import solrivo.picmotion.cache.StoragePaths;
import solrivo.picmotion.data.Preferences;

/**
 * Records microphone audio into a .3gpp file.
 */
public class AudioRecorder {

    /**
     * Read once at construction, so later preference changes do not affect this instance.
     */
    private  long maxDurationMs;

    private  File outputDir;
    /**
     * Package-private so RecorderErrorListener can report it; it still names the latest take after
     * stopping.
     */
    String outputPath;
    private boolean recording;
    private MediaRecorder recorder;

    public RecordingCallback listener;

    public AudioRecorder(Context context) {
        Preferences pref = new Preferences(context);

        outputDir = StoragePaths.getTmpRecordsDir();

        maxDurationMs = pref.getMaxLength();
    }

    /**
     * Any earlier recorder is stopped and released first. A failed stop is ignored because stop
     * throws on a recorder that never started. The setters follow MediaRecorder's required order:
     * source, format, output file, encoder.
     */
    private void configureRecorder() {
        if(recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                // Ignore
            }
            recorder.release();
            recorder = null;
        }

        // Naming by the current time in milliseconds gives each take its own file.
        String fileName = System.currentTimeMillis() + ".3gpp";
        outputPath = outputDir.getAbsolutePath() + "/" + fileName;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // setMaxDuration takes milliseconds, so the preference value is cast to int and used as
        // such.
        recorder.setMaxDuration((int) maxDurationMs);
        recorder.setOnErrorListener(new RecorderErrorListener(this));
    }

    public void stopRecording() {
        recording = false;
        if(recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                //Ignore
            }
            recorder.release();
            recorder = null;
            // hasOutputFile checks the disk, so a take that produced no file gives no callback.
            if (listener != null && hasOutputFile()) {
                listener.onRecordingSaved(getOutputPath());
            }
        }
    }


    public void setListener(RecordingCallback listener) {
        this.listener = listener;
    }


    public void startRecording() {
        // Set before setup, so it stays true even when prepare or start throws and only the stack
        // trace is printed.
        recording = true;
        try {
            configureRecorder();
            recorder.prepare();
            recorder.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean hasOutputFile() {
        if (outputPath != null && outputPath.length() > 0) {
            File file = new File(outputPath);
            // A null or empty path, or one naming a directory or a missing file, yields false.
            return file.exists() && file.isFile();
        }
        return false;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
