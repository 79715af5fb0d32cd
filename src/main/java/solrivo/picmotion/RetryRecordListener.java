/*
 * OK button of the recording-error alert: reaches the screen through the stored music listener and
 * opens a new recording dialog.
 */
package solrivo.picmotion;

import android.content.DialogInterface;

class RetryRecordListener implements DialogInterface.OnClickListener {
    final RecordedMusicListener listener;

    RetryRecordListener(RecordedMusicListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.screen.showRecordSoundDialog();
    }
}
