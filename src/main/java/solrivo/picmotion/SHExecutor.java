/*
 * Runs an external command as a child process and reports its exit status, optionally collecting
 * its standard output as text. Both execute paths start the process, hand stderr to a background
 * drain thread, fire onStarted, wait for exit, store the exit code, call stop and then fire
 * onFinished with whether the code was nonzero. The process and stream fields are shared state
 * that each run overwrites, and getOutput or getOutputLine only read something while a run's
 * stdout is still open.
 */
package solrivo.picmotion;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SHExecutor {

    private Process mP;
    private DataOutputStream mOut;
    private DataInputStream mIn, mErr;
    private boolean mSilentMode = false;
    String currentLine = null;
    private boolean isRunning = false;

    private ExecutorCallback mExecutorCallback;

    public void setSilentMode(boolean enable) {
        mSilentMode = enable;
    }

    public boolean isSilentMode() {
        return mSilentMode;
    }

    /**
     * Returns the stdout lines joined by newlines when the exit code is 0, and null when it is
     * nonzero. When an exception is caught it returns whatever was read so far, which is empty if
     * the process failed to start. For example, exit 0 with lines "a" and "b" gives "a\nb".
     */
    public String executeForResult(String[] cmdAndArgs) {
        String out = "";
        boolean error = true;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmdAndArgs);
            isRunning = true;
            mP = pb.start();

            mOut = new DataOutputStream(mP.getOutputStream());
            mIn = new DataInputStream(mP.getInputStream());
            mErr = new DataInputStream(mP.getErrorStream());
            drain(mErr);

            if (mExecutorCallback != null) {
                mExecutorCallback.onStarted(this, cmdAndArgs[0]);
            }

            // Reads stdout to end of stream before waitFor, while stderr is drained on its own
            // thread. The output has already been drained when waiting begins.
            out = getOutput();

            int errorCode = mP.waitFor();
            Log.d("SHExecutor", "execute: Completed. error code = " + errorCode);
            // Kept for getErrorCode; when an exception is caught this keeps the previous run's
            // value, or the initial value if no run has exited yet.
            this.errorCode = errorCode;
            isRunning = false;
            // Streams are released here so onFinished runs after cleanup. The finally block calls
            // stop again, which finds mIn and mErr already null, re-closes mOut with any exception
            // ignored, and destroys the exited process again.
            stop();
            error = errorCode != 0;

            if (mExecutorCallback != null ) {
                mExecutorCallback.onFinished(this, error);
            }

        } catch (IOException e) {
            e.printStackTrace();

            if (mExecutorCallback != null ) {
                mExecutorCallback.onFinished(this, true);
            }
            return out;

        } catch (InterruptedException e) {
            e.printStackTrace();

            if (mExecutorCallback != null ) {
                mExecutorCallback.onFinished(this, true);
            }
            return out;

        } finally {
            stop();
        }

        return error? null : out;
    }

    /**
     * Follows the same lifecycle as executeForResult but never reads stdout. Returns true only for
     * exit code 0, and false for a nonzero code or a caught exception.
     */
    public boolean execute(String[] cmdAndArgs) {
        boolean success = true;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmdAndArgs);
            isRunning = true;
            mP = pb.start();

            mOut = new DataOutputStream(mP.getOutputStream());
            mIn = new DataInputStream(mP.getInputStream());
            mErr = new DataInputStream(mP.getErrorStream());
            drain(mErr);

            if (mExecutorCallback != null) {
                mExecutorCallback.onStarted(this, cmdAndArgs[0]);
            }

            int errorCode = mP.waitFor();
            Log.d("SHExecutor", "execute: Completed. error code = " + errorCode);
            this.errorCode = errorCode;
            isRunning = false;
            stop();
            boolean error = errorCode != 0;
            if (mExecutorCallback != null ) {
                mExecutorCallback.onFinished(this, error);
            }
            success = !error;
        } catch (IOException e) {
            e.printStackTrace();

            if (mExecutorCallback != null ) {
                mExecutorCallback.onFinished(this, true);
            }
            success = false;

        } catch (InterruptedException e) {
            e.printStackTrace();
            if (mExecutorCallback != null ) {
                mExecutorCallback.onFinished(this, true);
            }
            success = false;
        } finally {
            stop();
        }
        return success;
    }

    /**
     * Reads and drops the stream on its own thread until it ends, so a command that writes much to
     * it never blocks on a full pipe.
     */
    private static void drain(final DataInputStream in) {
        new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[512];
                try {
                    // read returns -1 at end of stream, which ends the loop; an IOException, such
                    // as after stop closes the stream, also ends the thread.
                    while (in.read(buf) >= 0)
                        ;
                } catch (IOException e) {
                }
            }
        }.start();
    }

    public boolean execute(String command) {
        // Splits on single spaces with no quoting, so "ls -l /sdcard" becomes three arguments. An
        // argument cannot contain a space, and two spaces in a row yield an empty argument.
        String[] args = command.split(" ");
        return execute(args);
    }

    /**
     * Returns false only when closing mIn or mErr throws IOException, and in that case also clears
     * mP and isRunning; exceptions from closing mOut are ignored.
     */
    public boolean stop() {
        boolean result = true;
        if (mOut != null) {
            try {
                mOut.close();
            } catch (Exception e) {
            }
        }
        try {
            if (mIn != null) {
                mIn.close();
            }
            mIn = null;
            if (mErr != null) {
                mErr.close();
            }
            mErr = null;
            if (mP != null) {
                mP.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mP = null;
            isRunning = false;
            result = false;
        }
        return result;
    }

    /**
     * Blocks until stdout reaches end of stream, so it returns only after the process closes its
     * output. Each line gets a leading newline and the first one is then stripped: lines "a" and
     * "b" build "\na\nb" and return "a\nb". An empty stream or a null mIn returns "", and an
     * IOException ends reading but keeps the lines read so far.
     */
    public String getOutput() {
        StringBuilder outputBuilder = new StringBuilder();
        if (mIn != null) {
            String currentOut = "";
            while   (currentOut != null) {
                try {
                    currentOut = mIn.readLine();
                    if (currentOut != null) {
                        outputBuilder.append("\n" + currentOut);
                    }
                } catch (IOException e) {
                    break;
                }
            }
        }
        String output = outputBuilder.toString();
        if (output != null && output.startsWith("\n")) {
            output = output.substring(1);
        }
        Log.d("SHExecutor", "getOutput: " + output);
        return output;
    }

    /**
     * Returns one line without its terminator, or null at end of stream, when no stream is open,
     * or when reading throws.
     */
    public String getOutputLine() {
        String line = null;
        if (mIn != null) {
            try {
                line = mIn.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    /**
     * onStarted fires once the process has started, and onFinished fires once per run with error
     * true on a nonzero exit or a caught exception.
     */
    public interface ExecutorCallback {
        void onStarted(SHExecutor sh, String cmd);
        void onOutputUpdated(SHExecutor sh, String output);
        void onFinished(SHExecutor sh, boolean error);
        void onErrorOccurred(SHExecutor sh, String token);
    }

    /**
     * Holds this initial value until a run's process exits and waitFor returns its code.
     */
    private int errorCode = -100001;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setExecutorCallback(ExecutorCallback listener) {
        mExecutorCallback = listener;
    }

}
