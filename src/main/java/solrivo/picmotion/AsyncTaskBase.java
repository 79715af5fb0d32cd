package solrivo.picmotion;

import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import solrivo.picmotion.cache.DeviceUtils;

/**
 * Runs a computation on a background executor and publishes progress and the
 * result on the thread of the shared handler.
 *
 * @param <Params>
 *            the type of the parameters sent to the task upon execution.
 * @param <Progress>
 *            the type of the progress units published during the background computation.
 * @param <Result>
 *            the type of the result of the background computation.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

	/**
	 * The pool keeps 4 threads and grows toward 128 only once the 10-slot queue is full.
	 */
	private static final int CORE_POOL_SIZE = 4;

	private static final int KEEP_ALIVE = 1;

	private static final String LOG_TAG = "AsyncTask";

	private static final int MAXIMUM_POOL_SIZE = 128;

	static final int MESSAGE_POST_PROGRESS = 0x2;

	static final int MESSAGE_POST_RESULT = 0x1;

	private static final ThreadFactory sThreadFactory = new NamedThreadFactory();

	/**
	 * The queue is bounded to 10 entries. When it is full and the pool is at its maximum,
	 * DiscardOldestPolicy drops the oldest queued task without running it.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * An {@link Executor} that executes tasks one at a time in serial order.
	 */
	public static final Executor SERIAL_EXECUTOR = DeviceUtils.isApiLevelAtLeast(11) ? new SerialExecutor() : Executors.newSingleThreadExecutor(sThreadFactory);

	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, sThreadFactory);

	public static final Executor FOUR_THREAD_EXECUTOR = Executors.newFixedThreadPool(4, sThreadFactory);

	public static final Executor OCTA_THREAD_EXECUTOR = Executors.newFixedThreadPool(8, sThreadFactory);

	private static final InternalHandler sHandler = new InternalHandler();

	/**
	 * This is the executor used by execute(), and it runs tasks one at a time until
	 * setDefaultExecutor replaces it. Being volatile, a swap from any thread is seen.
	 */
	private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

	/**
	 * Moves only PENDING -> RUNNING -> FINISHED. FINISHED is set in finish(), after onPostExecute
	 * or onCancelled.
	 */
	private volatile Status mStatus = Status.PENDING;

	private final AtomicBoolean mCancelled = new AtomicBoolean();

	/**
	 * postResultIfNotInvoked posts a result only while this is false.
	 */
	final AtomicBoolean mTaskInvoked = new AtomicBoolean();

	private final WorkerTask<Params, Result> mWorker;

	private final FutureTask<Result> mFuture;

	public static Executor getFixedThreadPoolExecutor(int cores) {
		return Executors.newFixedThreadPool(cores, sThreadFactory);
	}

	/** Forces the static handler to be created. */
	public static void init() {
		// Referencing sHandler forces class initialization, which builds the static handler if it
		// does not exist yet.
		sHandler.getLooper();
	}

	public static void setDefaultExecutor(Executor exec) {
		sDefaultExecutor = exec;
	}

	public AsyncTaskBase() {
		mWorker = new AsyncTaskWorker(this);
		mFuture = new TaskFuture(this, mWorker);
	}

	/**
	 * Executes the task with the specified parameters on the default executor.
	 *
	 * @param params
	 *            The parameters of the task.
	 * @return This instance of AsyncTaskBase.
	 * @throws IllegalStateException
	 *             If the task is already running or has already been executed.
	 */
	public final AsyncTaskBase<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(sDefaultExecutor, params);
	}

	/**
	 * Executes the task with the specified parameters on the given executor.
	 *
	 * @param exec
	 *            The executor to use.
	 * @param params
	 *            The parameters of the task.
	 * @return This instance of AsyncTaskBase.
	 * @throws IllegalStateException
	 *             If the task is already running or has already been executed.
	 */
	public final AsyncTaskBase<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
		// A task runs at most once. A second call throws whether the task is still running or
		// already finished.
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:" + " the task has already been executed " + "(a task can be executed only once)");
			}
		}

		// Status is set before onPreExecute, so calling execute again from inside onPreExecute
		// throws.
		mStatus = Status.RUNNING;

		// onPreExecute runs on the calling thread before the work is queued.
		onPreExecute();

		// Params are stored before the future is queued, so the worker sees them.
		mWorker.params = params;
		exec.execute(mFuture);

		return this;
	}

	/**
	 * Runs a plain Runnable on the default executor.
	 */
	public static void execute(Runnable runnable) {
		sDefaultExecutor.execute(runnable);
	}

	/**
	 * Publishes progress values to {@link #onProgressUpdate} unless the task has been cancelled.
	 *
	 * @param values
	 *            The progress values to update the UI with.
	 */
	protected final void publishProgress(Progress... values) {
		// Progress published after cancel is dropped. Messages already sent are not withdrawn.
		if (!isCancelled()) {
			sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new TaskResult(this, values)).sendToTarget();
		}
	}

	final void finish(Result result) {
		// Exactly one of onCancelled and onPostExecute runs. The cancel flag at delivery time
		// decides which, not the flag when the work ended.
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}

	protected void onPreExecute() {
	}

	/**
	 * Performs the work of the task on a background thread.
	 *
	 * @param params
	 *            The parameters of the task.
	 * @return A result, defined by the subclass of this task.
	 */
	protected abstract Result doInBackground(Params... params);

	/**
	 * Called instead of {@link #onPostExecute} when the task was cancelled. The default
	 * implementation invokes {@link #onCancelled()} and ignores the result.
	 *
	 * @param result
	 *            The result, if any, computed in {@link #doInBackground(Object[])}, can be null
	 */
	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	/**
	 * @return <tt>true</tt> if {@link #cancel(boolean)} was called on this task
	 */
	public final boolean isCancelled() {
		return mCancelled.get();
	}

	/**
	 * Marks the task as cancelled and attempts to cancel its future.
	 *
	 * @param mayInterruptIfRunning
	 *            <tt>true</tt> if the thread executing this task should be interrupted.
	 * @return <tt>false</tt> if the future could not be cancelled; <tt>true</tt> otherwise
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		// The flag is set first, so isCancelled reports true even when the future has already
		// completed and cancel returns false.
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	/**
	 * Waits if necessary for the computation to complete, and then retrieves its result.
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	/**
	 * Waits at most the given time for the computation to complete, and then retrieves its result.
	 */
	public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	final Result postResult(Result result) {
		Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskResult(this, result));
		message.sendToTarget();
		return result;
	}

	final void postResultIfNotInvoked(Result result) {
		final boolean wasTaskInvoked = mTaskInvoked.get();
		if (!wasTaskInvoked) {
			postResult(result);
		}
	}

	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * Called after {@link #doInBackground} when the task was not cancelled.
	 *
	 * @param result
	 *            The result of the operation computed by {@link #doInBackground}.
	 */
	protected void onPostExecute(Result result) {
	}

	public final Status getStatus() {
		return mStatus;
	}
}
