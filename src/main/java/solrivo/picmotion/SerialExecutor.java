/*
 * Runs submitted tasks one at a time on the shared pool. Each task is wrapped in a SerialRunnable,
 * and the next task starts only after the active one ends.
 */
package solrivo.picmotion;

import android.annotation.TargetApi;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@TargetApi(11)
class SerialExecutor implements Executor {
	final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	Runnable active;

	protected synchronized void scheduleNext() {
		if ((active = tasks.poll()) != null) {
			AsyncTaskBase.THREAD_POOL_EXECUTOR.execute(active);
		}
	}

	public synchronized void execute(Runnable r) {
		tasks.offer(new SerialRunnable(this, r));
		if (active == null) {
			scheduleNext();
		}
	}
}
