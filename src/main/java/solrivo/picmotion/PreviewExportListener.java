/*
 * Holds everything ExportCompletedRunnable needs: the screen, its progress dialog, the optional
 * finishing task and the activity captured at creation. onProgress updates the dialog on whatever
 * thread reports progress.
 */
package solrivo.picmotion;

import solrivo.picmotion.base.MainActivity;
import solrivo.picmotion.log.Logger;

/**
 * Export callbacks. Completion is passed through runOnUiThread and dropped when the screen has no
 * activity or the export was cancelled.
 */
class PreviewExportListener extends ExportListener {
    final PreviewScreen2 screen;
    final ProgressBarDialog dialog;
    final PreviewScreen2.FinishingTask finishingTask;
    final MainActivity activity;

    PreviewExportListener(PreviewScreen2 s, ProgressBarDialog dlg, PreviewScreen2.FinishingTask finTask, MainActivity act) {
        screen = s;
        dialog = dlg;
        finishingTask = finTask;
        activity = act;
    }

    @Override
    public void onCompleted(String exportedVideoPath) {
        // mCancelExport is read at completion time. A cancel that arrives before this call still
        // suppresses the result, and mIsExporting is then left as it was.
        if (screen.getActivity() != null && !screen.mCancelExport) {
            screen.runOnUiThread(new ExportCompletedRunnable(this, exportedVideoPath));
        }
    }

    @Override
    void onProgress(String state, int progress) {
        // Progress updates the dialog directly, with no thread hop.
        Logger.logDebug("PreviewScreen2", "onProgress: " + progress + "; " + state);
        dialog.setMessage(state);
        dialog.setProgress(progress);
    }
}
