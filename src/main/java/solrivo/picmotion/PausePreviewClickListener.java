/*
 * Reads mPlayState at click time, on the UI thread that dispatches clicks. Only the PLAYING state
 * leads to pausePreview.
 */
package solrivo.picmotion;

import android.view.View;

/**
 * A click only pauses; a paused or stopped preview is left alone.
 */
class PausePreviewClickListener implements View.OnClickListener {
    final PreviewScreen2 screen;

    PausePreviewClickListener(PreviewScreen2 s) {
        screen = s;
    }

    @Override
    public void onClick(View v) {
        if (screen.mPlayState == PreviewScreen2.PLAY_STATE.PLAYING) {
            screen.pausePreview();
        }
    }
}
