package solrivo.picmotion.view;

/**
 * A {@link Runnable} that updates the {@link ProgressTimingView}'s progress.
 */
class ProgressUpdateRunnable implements Runnable {

    final ProgressTimingView timingView;

    ProgressUpdateRunnable(final ProgressTimingView timingView) {
        this.timingView = timingView;
    }

    @Override
    public void run() {
        // Passes the same fixed value 50 on every run; the view decides what it means.
        this.timingView.updateProgress(50L);
    }
}
