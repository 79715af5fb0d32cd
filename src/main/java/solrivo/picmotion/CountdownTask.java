/*
 * Runs on the dialog's Timer thread every 10 ms. Each tick works out the seconds left from the
 * dialog's start time and posts a text update to the countdown view; at zero it also posts a stop
 * to the dialog's handler.
 */
package solrivo.picmotion;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final RecordSoundDialog dialog;

    CountdownTask(RecordSoundDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // A null timer means recording was reset, so a tick that is already queued does nothing.
        if (dialog.countdownTimer == null) {
            return;
        }
        // Whole seconds elapsed, truncated: 12.7 s elapsed with maxSeconds 30 leaves 18.
        int seconds = (int) ((System.currentTimeMillis() - dialog.startTime) / 1000);
        seconds = dialog.maxSeconds - seconds;

        dialog.countdownText.post(new CountdownTextUpdater(this, seconds));
        if (seconds <= 0) {
            dialog.handler.post(new StopRecordRunnable(this));
        }
    }
}
