/*
 * Runs the wrapped task, then starts the executor's next task even if the wrapped one threw.
 */
package solrivo.picmotion;

class SerialRunnable implements Runnable {
	final SerialExecutor serial;
	final Runnable runnable;

	SerialRunnable(SerialExecutor serial, Runnable runnable) {
		this.serial = serial;
		this.runnable = runnable;
	}

	public void run() {
		try {
			runnable.run();
		} finally {
			serial.scheduleNext();
		}
	}
}
