/*
 * Posted with a delay by RecordTimingScreen.setDuration, and pushes the finished run's total
 * duration into the screen's image timing view.
 */
package solrivo.picmotion;

class ApplyTimingRunnable implements Runnable {
    final RecordTimingScreen screen;
    final long duration;

    ApplyTimingRunnable(RecordTimingScreen screen, long duration) {
        this.screen = screen;
        this.duration = duration;
    }

    @Override
    public void run() {
        screen.imageTimingView.setDuration(duration);
    }
}
