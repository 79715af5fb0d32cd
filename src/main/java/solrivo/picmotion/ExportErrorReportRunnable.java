/*
 * Builds the error dialog shown after a failed export; ExportCompletedRunnable queues it on the UI
 * thread. The report text is the chosen build log, a separator line, and then the previous preview
 * log. The Report button hands this text, together with this runnable, to SendReportClickListener.
 */
package solrivo.picmotion;

import android.app.AlertDialog;

import java.io.File;

import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.StoragePaths;

/**
 * Runs after a failed export. It builds a report from the build log and the preview log, then
 * shows an error dialog with a Report button when there is a report.
 */
class ExportErrorReportRunnable implements Runnable {
    final ExportCompletedRunnable completedRunnable;
    
    ExportErrorReportRunnable(ExportCompletedRunnable task) {
        completedRunnable = task;
    }
    
    @Override
    public void run() {
        // Prefers buildVideoLog2 and falls back to buildVideoLog. Only the chosen file is deleted
        // below; prevLog is kept.
        File file = new File(StoragePaths.buildVideoLog2);
        if(!file.exists())
            file = new File(StoragePaths.buildVideoLog);
        String report = DeviceUtils.readFileText(file);
        report = report + "\n\n-----\nPrev Log:\n";
        String prevLog = DeviceUtils.readFileText(new File(StoragePaths.prevLog));
        report = report + prevLog;
        // The build log is deleted after reading, so from here on its text exists only in report
        // and in the dialog built from it.
        file.delete();
        boolean hasReport = report != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(completedRunnable.listener.screen.getActivity());
        builder.setTitle(R.string.app_name);
        if(hasReport)
            builder.setMessage(R.string.err_export_video2);
        else
            builder.setMessage(R.string.err_export_video_no_report);
        // The OK button has no listener and only closes the dialog.
        builder.setNegativeButton(R.string.ok, null);
        if(hasReport)
            builder.setPositiveButton(R.string.report, new SendReportClickListener(this, hasReport, report));
        builder.create().show();
    }
}
