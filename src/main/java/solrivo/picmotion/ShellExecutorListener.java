/*
 * Notified by ShellExecutor with the program name when a command starts, and with an error flag
 * when it completes.
 */
package solrivo.picmotion;

public interface ShellExecutorListener {
	void onExecuteStart(ShellExecutor executor, String command);

	void onExecuteComplete(ShellExecutor executor, boolean error);
}
