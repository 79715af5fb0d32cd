/*
 * Runs the export binary from the bin directory, passing the config file path and a log name
 * stamped with the current time, and blocks until ShellExecutor.executeLine returns. It then
 * reports success or failure, together with the Android SDK level, to Analytics. Meanwhile
 * ProgressTimerTask watches the same executor.
 */
package solrivo.picmotion;

import android.os.Build;
import android.util.Log;

import solrivo.picmotion.cache.StoragePaths;

class ExportThread extends Thread {
	final VideoBuilder builder;
	final ShellExecutor exe;
	final String config;

	ExportThread(VideoBuilder builder, ShellExecutor exe, String confFile) {
		this.builder = builder;
		this.exe = exe;
		this.config = confFile;
	}

	public void run() {
		// Execute binary aitffmpeg
		Log.d("VideoBuilder4", "doExport: Start binary.");
		boolean result = exe.executeLine(StoragePaths.getBinDir(builder.context) + 
				"/aitffmpeg 1 " + config + " log-" + System.currentTimeMillis());
		Log.d("VideoBuilder4", "doExport: End binary: succeed = " + result);
		String resultLabel = (result ? "Succeed" : "Failed") + " - Android "
				+ Build.VERSION.SDK_INT;
		Analytics.trackEvent(builder.context, "ExportResult", "ExportResult",
				resultLabel);
	}
}
