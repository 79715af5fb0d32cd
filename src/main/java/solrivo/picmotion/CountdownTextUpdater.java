/*
 * Runs on the countdown view's thread and shows the seconds left as text, such as "18s".
 */
package solrivo.picmotion;

class CountdownTextUpdater implements Runnable {
    final int seconds;
    final CountdownTask task;

    CountdownTextUpdater(CountdownTask task, int seconds) {
        this.task = task;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        task.dialog.countdownText.setText(seconds + "s");
    }
}
