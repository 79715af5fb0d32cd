/*
 * Posted 1700 ms after a timing run ends, and clears the progress view for another run.
 */
package solrivo.picmotion;

class ResetTimingRunnable implements Runnable {
    final RecordTimingScreen screen;

    ResetTimingRunnable(RecordTimingScreen recordTimingScreen) {
        screen = recordTimingScreen;
    }

    @Override
    public void run() {
        screen.progressTimingView.reset();
    }
}
