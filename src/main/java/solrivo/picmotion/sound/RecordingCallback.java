package solrivo.picmotion.sound;

import android.media.MediaRecorder;

/**
 * Audio recording callbacks.
 */
public interface RecordingCallback {

    /**
     * The recording has been saved at the given path.
     *
     * @param path the output path
     */
    void onRecordingSaved(String path);

    /**
     * There has been an error with the recording.
     * @param outputPath the output file path
     * @param mr the mediarecorder
     * @param what recorder error
     * @param extra extra error info
     */
    void onRecordingError(String outputPath, MediaRecorder mr, int what, int extra);
}
