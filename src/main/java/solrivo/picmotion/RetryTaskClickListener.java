package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * Despite the name, a click just runs the task with no arguments; which is ignored.
 */
class RetryTaskClickListener implements DialogInterface.OnClickListener {

    final HistoryScreen parent;
    final ManagedAsyncTask task;

    RetryTaskClickListener(final HistoryScreen parent, final ManagedAsyncTask task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        task.execute(new Void[0]);
    }
}
