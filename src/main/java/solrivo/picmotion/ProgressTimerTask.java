/*
 * Polls a running export each time its timer fires and turns output lines into listener progress.
 * Once the ShellExecutor stops or the export thread is interrupted, it finishes the export: it
 * cancels both this task and its timer, clears the working directory and increments the export
 * count.
 */
package solrivo.picmotion;

import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import solrivo.picmotion.cache.StoragePaths;

class ProgressTimerTask extends TimerTask {
	final VideoBuilder builder;
	final ShellExecutor exe; 
	final Thread t;
	final Timer timer;
	final String outputPath;

	ProgressTimerTask(VideoBuilder builder, ShellExecutor exe, Thread t,
			Timer timer, String outputPath) {
		this.builder = builder;
		this.exe = exe;
		this.t = t;
		this.timer = timer;
		this.outputPath = outputPath;
	}

	public void run() {
		if (!exe.isExecuting() || t.isInterrupted()) {
			// It's done. Stop the timer and execute callback
			int errCode = exe.getExitCode();
			Log.d("VideoBuilder4." + "doExport",
					"End exporting. Err code = " + errCode);
			cancel();
			timer.cancel();
			// Clear all working dir and start incrementing count
			StoragePaths.clearWorkingDir();
			builder.incrementExportCount();
			if (builder.listener != null) {
				// A non-zero exit code deletes the partial output and reports null; a zero exit
				// code reports the output path.
				if (errCode != 0) {
					Log.d("VideoBuilder4." + "doExport", "Error gen video.");
					new File(outputPath).delete();
				}
				builder.listener.onCompleted(errCode == 0 ? outputPath : null);
			}
		} else {
			// Just process line
			String progress = exe.readLine();
			Log.d("VideoBuilder4", "progress=" + progress + "\n------\n");
			if (progress != null && progress.length() > 0
					&& progress.contains(":") && builder.listener != null) {
				try {
					// A line such as a:42 reports audio progress 42, and v:7 reports video
					// progress 7. A line like a:x, or a bare a: that splits into one part, throws
					// and is only logged.
					String[] arr = progress.split(":");
					Log.d("VideoBuilder4", "p1 = " + arr[0] + "; p2=" + arr[1]);
					String buildingMsg = arr[0].equals("a") ? builder.buildingAudioMsg
							: builder.buildingVideoMsg;
					builder.listener.onProgress(buildingMsg,
							Integer.valueOf(arr[1]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
