/*
 * Confirm button of the remove-audio prompt: clears the draft's audio, so the menu and playback
 * find none.
 */
package solrivo.picmotion;

import android.content.DialogInterface;


class RemoveAudioListener implements
        DialogInterface.OnClickListener {

    final RecordTimingScreen screen;
    RemoveAudioListener(RecordTimingScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.getVideoDraft().setMusic(null);
    }
}
