/*
 * Turns a saved recording file into a BgMusic for the recording dialog's callback. It reads the
 * bitrate from waveform data, measures the duration with a temporary MediaPlayer, and marks the
 * clip as a recording that starts at 0. Any failure sends null to the callback instead. The dialog
 * is dismissed afterwards in both cases.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import solrivo.picmotion.data.AudioType;
import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.log.Logger;
import solrivo.picmotion.sound.waveform.WaveformData;

class RecordingCallback implements
        solrivo.picmotion.sound.RecordingCallback {

    final RecordSoundDialog owner;

    RecordingCallback(RecordSoundDialog owner) {
        this.owner = owner;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRecordingSaved(String recordingPath) {
        try {
            WaveformData waveData = WaveformData.fromFile(recordingPath, null);
            // Falls back to 17 when no waveform data is returned for the file.
            int bitrate = waveData != null ? waveData.getBitrate() : 17;

            MediaPlayer player = new MediaPlayer();
            player.setDataSource(recordingPath);
            player.prepare();
            long duration = player.getDuration();
            // The player only measures the length and is released at once.
            player.release();

            BgMusic music = new BgMusic();
            music.setStartTime(0);
            music.setDuration(duration);
            music.setMusicPath(recordingPath);
            music.setType(AudioType.RECORD);
            music.setBitrate(bitrate);

            if (owner.callback != null) {
                owner.callback.onMusicRecorded(music);
            }
        } catch (Exception e) {
            Logger.logWarning("RecordingDialog", "Error finishing record.");
            e.printStackTrace();
            owner.callback.onMusicRecorded(null);
        }
        // Errors from dismissing are ignored, so they cannot interfere with the result already
        // delivered.
        try {
            this.owner.dismiss();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onRecordingError(String recordingPath, MediaRecorder mediaRecorder,
                                 int what, int extra) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getContext())
                .setTitle(R.string.title_notice)
                .setMessage(R.string.msg_err_record)
                .setNegativeButton(R.string.close, null);
        builder.create().show();
    }
}
