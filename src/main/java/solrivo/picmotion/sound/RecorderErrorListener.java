/*
 * Forwards MediaRecorder errors to the owning AudioRecorder's callback together with the owner's
 * current output path, doing nothing when no listener is set.
 */
package solrivo.picmotion.sound;

import android.media.MediaRecorder;

/**
 * Used for handling mediarecorder errors.
 */
class RecorderErrorListener implements MediaRecorder.OnErrorListener {

    final AudioRecorder owner;

    RecorderErrorListener(AudioRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (owner.listener != null) {
            owner.listener.onRecordingError(owner.outputPath, mr, what, extra);
        }
    }
}
