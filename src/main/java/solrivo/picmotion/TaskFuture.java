/*
 * Forwards the outcome of the background callable to its AsyncTaskBase when the future completes:
 * the computed value, or null after cancellation. A failure inside the callable is rethrown as a
 * RuntimeException carrying the original cause, and an interrupt is only logged.
 */
package solrivo.picmotion;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import solrivo.picmotion.log.Logger;

class TaskFuture extends FutureTask {
	final AsyncTaskBase owner;

	TaskFuture(AsyncTaskBase owner, Callable callable) {
		super(callable);
		this.owner = owner;
	}

	@Override
	protected void done() {
		Object result;
		try {
			result = get();
			owner.postResultIfNotInvoked(result);
		} catch (InterruptedException e) {
			Logger.logError("AsyncTask", "" + e);
		} catch (ExecutionException e) {
			throw new RuntimeException("An error occured while executing doInBackground()",
					e.getCause());
		} catch (CancellationException e) {
			owner.postResultIfNotInvoked(null);
		}
	}
}
