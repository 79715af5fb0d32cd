/*
 * Runs an async task's background work on a worker thread. It marks the task as invoked, lowers
 * the thread's scheduling priority, passes the worker's params to doInBackground and returns what
 * postResult makes of that value.
 */
package solrivo.picmotion;

import android.os.Process;

import java.util.concurrent.atomic.AtomicBoolean;

class AsyncTaskWorker extends WorkerTask
{
    final AsyncTaskBase task;

    @Override
    public Object call()
    {
        AtomicBoolean atomicboolean = this.task.mTaskInvoked;
        boolean flag = true;
        atomicboolean.set(flag);
        Process.setThreadPriority(10);
        Object obj = this.task.doInBackground(params);
        Object result = this.task.postResult(obj);
        return result;
    }

    AsyncTaskWorker(AsyncTaskBase task)
    {
        this.task = task;
    }
}
