/*
 * Posted to the dialog's handler when the countdown reaches zero, so recording is stopped on that
 * handler's thread.
 */
package solrivo.picmotion;

class StopRecordRunnable implements Runnable {
    final CountdownTask task;

    StopRecordRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.dialog.stopRecording();
    }
}
