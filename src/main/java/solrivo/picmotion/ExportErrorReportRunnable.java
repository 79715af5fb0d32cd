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
    final ExportCompletedRunnable this$2;
    
    ExportErrorReportRunnable(ExportCompletedRunnable task) {
        this$2 = task;
    }
    
    @Override
    public void run() {
        // Prefers buildVideoLog2 and falls back to buildVideoLog. Only the chosen file is deleted
        // below; prevLog is kept.
        File file = new File(StoragePaths.buildVideoLog2);
        if(!file.exists())
            file = new File(StoragePaths.buildVideoLog);
        String report = DeviceUtils.readFileText(file);
        report = (new StringBuilder()).append(report).append("\n\n-----\nPrev Log:\n").toString();
        String prevLog = DeviceUtils.readFileText(new File(StoragePaths.prevLog));
        report = (new StringBuilder()).append(report).append(prevLog).toString();
        file.delete();
        boolean flag;
        if(report != null)
            flag = true;
        else
            flag = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this$2.listener.screen.getActivity());
        builder.setTitle(R.string.app_name);
        if(flag)
            builder.setMessage(R.string.err_export_video2);
        else
            builder.setMessage(R.string.err_export_video_no_report);
        builder.setNegativeButton(R.string.ok, null);
        if(flag)
            builder.setPositiveButton(R.string.report, new SendReportClickListener(this, flag, report));
        builder.create().show();
    }
}
