/*
 * Runs an external command synchronously, with optional PATH and LD_LIBRARY_PATH entries appended
 * to the inherited environment. execute starts the process, drains stderr on a helper thread,
 * tells the listener it has started, blocks until the process exits, records the exit code and
 * closes the streams before reporting completion. It returns true only for exit code 0. readOutput
 * and readLine read stdout, but execute closes the streams before it returns, so they yield data
 * only while execute is still running, for example from the listener's start callback or from
 * another thread.
 */
package solrivo.picmotion;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShellExecutor {
	private Process process;
	private DataOutputStream stdinStream;
	private DataInputStream stdoutStream, stderrStream;
	private ShellExecutorListener listener;
	private boolean started = false;
	private boolean executing = false;
	String label = null;
	String ldLibraryPath;
	String pathDir;
	/**
	 * Stays -100001 until a call to execute has waited for a process to exit; exceptions leave the
	 * previous value.
	 */
	private int exitCode = -100001;

	public ShellExecutor() {
	}

	public ShellExecutor(String pathDir, String ldLibraryPath) {
		this();
		this.ldLibraryPath = ldLibraryPath;
		this.pathDir = pathDir;
	}

	/**
	 * Appends to the inherited value: PATH "/system/bin" with pathDir "/data/bin" becomes
	 * "/system/bin:/data/bin".
	 */
	private ProcessBuilder buildProcess(String[] command) {
		ProcessBuilder builder = new ProcessBuilder(command);
		if (ldLibraryPath != null) {
			String key = "LD_LIBRARY_PATH";
			String ldPath = builder.environment().get(key) + ":" + ldLibraryPath;
			builder.environment().put(key, ldPath);
		}
		if (pathDir != null) {
			String key = "PATH";
			String pathLib = builder.environment().get(key) + ":" + pathDir;
			builder.environment().put(key, pathLib);
		}
		return builder;
	}

	/**
	 * Closes stdin, ignoring errors, then closes stdout and stderr and destroys the process. It
	 * returns true unless one of those steps throws IOException; in that case the process
	 * reference is dropped and executing is cleared.
	 */
	public boolean closeStreams() {
		boolean closed = false;
		if (stdinStream != null) {
			try {
				stdinStream.close();
			} catch (Exception e) {
				// ignore
			}
		}
		try {
			if (stdoutStream != null) {
				stdoutStream.close();
			}
			stdoutStream = null;
			if (stderrStream != null) {
				stderrStream.close();
			}
			stderrStream = null;

			if (process != null) {
				process.destroy();
			}
			closed = true;
		} catch (IOException e) {
			e.printStackTrace();

			process = null;
			executing = false;
		}
		return closed;
	}

	/**
	 * Splits on single spaces, so quoted arguments are not kept together and repeated spaces
	 * produce empty arguments.
	 */
	public boolean executeLine(String line) {
		return execute(line.split(" "));
	}

	public boolean execute(String[] command) {
		try {
			ProcessBuilder builder = buildProcess(command);
			executing = true;
			process = builder.start();

			stdinStream = new DataOutputStream(process.getOutputStream());

			stdoutStream = new DataInputStream(process.getInputStream());
			stderrStream = new DataInputStream(process.getErrorStream());
			// Stderr is read on its own thread while the command runs, so a full pipe never blocks
			// it; stdout is left to the caller's readLine.
			final DataInputStream stderr = stderrStream;
			final StringBuilder stderrText = new StringBuilder();
			Thread stderrReader = new Thread() {
				@Override
				public void run() {
					byte buf[] = new byte[512];
					try {
						int len = stderr.read(buf);
						// A read of 0 or -1 ends the loop; each chunk is decoded with the platform
						// charset.
						while (len > 0) {
							stderrText.append(new String(buf, 0, len));
							len = stderr.read(buf);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			stderrReader.start();

			if (listener != null) {
				// Only the program name is passed to the listener.
				listener.onExecuteStart(this, command[0]);
			}
			// Blocks the calling thread until the process exits, then joins the reader so
			// stderrText is complete.
			int errCode = process.waitFor();
			stderrReader.join();
			boolean resultError = true;
			if (errCode == 0) {
				resultError = false;
				Log.d("SHExecutor", "execute: Completed. error code = " + errCode);
			} else {
				// On failure stdout is read here, before closeStreams, so it is still open for the
				// log.
				Log.e("SHExecutor", "execute: Completed. error code = " + errCode + "; stderr: "
						+ stderrText.toString() + "\nstdout: " + readOutput());
			}
			this.exitCode = errCode;
			this.executing = false;
			this.closeStreams();
			if (listener != null) {
				listener.onExecuteComplete(this, resultError);
			}
			return !resultError;
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onExecuteComplete(this, true);
			}
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onExecuteComplete(this, true);
			}
			return false;
		} finally {
			this.closeStreams();
		}
	}

	/**
	 * Reads stdout to end of stream and joins the lines with newlines: lines a and b give "a\nb".
	 * It returns an empty string when no stream is open.
	 */
	public String readOutput() {
		StringBuilder builder = new StringBuilder();
		if (stdoutStream != null) {
			String line = "";
			while (line != null) {
				try {
					line = stdoutStream.readLine();
					if (line != null) {
						builder.append("\n" + line);
					}
				} catch (IOException e) {
					break;
				}
			}
		}
		String out = builder.toString();
		if (out != null && out.startsWith("\n")) {
			out = out.substring(1);
		}
		Log.d("SHExecutor", "getOutput: " + out);
		return out;
	}

	/**
	 * Returns the next stdout line, or null at end of stream, on an error, or when no stream is
	 * open.
	 */
	public String readLine() {
		String line = null;
		if (stdoutStream != null) {
			try {
				line = stdoutStream.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return line;
	}

	public int getExitCode() {
		return this.exitCode;
	}

	/**
	 * Set just before the process starts and cleared after a normal exit.
	 */
	public boolean isExecuting() {
		return this.executing;
	}
}
