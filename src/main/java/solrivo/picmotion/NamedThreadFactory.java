/*
 * Creates threads named with a counter that starts at 1, so successive threads are "AsyncTask #1",
 * "AsyncTask #2" and so on.
 */
package solrivo.picmotion;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCount = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "AsyncTask #"
				+ threadCount.getAndIncrement());
	}
}
