package solrivo.picmotion;

import android.content.DialogInterface;

/**
 * A click runs the task with no arguments; which button was pressed is ignored.
 */
class ExecuteTaskClickListener implements DialogInterface.OnClickListener {

    final HistoryScreen parent;
    final ManagedAsyncTask task;

    ExecuteTaskClickListener(final HistoryScreen parent, final ManagedAsyncTask task) {
        this.parent = parent;
        this.task = task;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        task.execute(new Void[0]);
    }
}
