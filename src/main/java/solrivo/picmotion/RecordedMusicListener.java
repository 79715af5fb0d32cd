/*
 * Handles the recording dialog's result for the timing screen. A clip is stored as the draft's
 * audio and a toast is shown. Null shows an error that offers a retry, which opens a fresh
 * recording dialog through RetryRecordListener.
 */
package solrivo.picmotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import solrivo.picmotion.data.BgMusic;
import solrivo.picmotion.data.VideoDraft;

class RecordedMusicListener implements OnMusicRecordedListener {
    final RecordTimingScreen screen;

    RecordedMusicListener(RecordTimingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onMusicRecorded(BgMusic music) {
        // Results that arrive after the screen is hidden are dropped, so no toast or alert appears
        // over another screen.
        if (!screen.isVisibleToUser()) {
            return;
        }
        Activity activity = screen.getActivity();
        if (music != null) {
            Toast.makeText(activity, R.string.msg_recording_added, Toast.LENGTH_LONG).show();
            VideoDraft draft = screen.getVideoDraft();
            if (draft != null) {
                draft.setMusic(music);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.err_recording_audio);
            builder.setPositiveButton(R.string.ok, new RetryRecordListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();

        }
    }
}
