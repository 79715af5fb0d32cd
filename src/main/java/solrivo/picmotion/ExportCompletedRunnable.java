/*
 * Finishes an export on the UI thread once PreviewExportListener hands over the output path. It
 * records the path on the screen, refreshes the draft key, closes the progress dialog and hides
 * the effect panel, then branches. On success it logs analytics, scans the file and runs the
 * screen's finishing task. On failure it logs an error event and queues ExportErrorReportRunnable.
 * Both branches end by clearing mIsExporting.
 */
package solrivo.picmotion;

import solrivo.picmotion.data.VideoDraft;

/**
 * Runs on the UI thread when an export ends. A null exportedVideoPath means the export failed.
 */
class ExportCompletedRunnable implements Runnable {
    final PreviewExportListener listener;
    final String exportedVideoPath;
    
    ExportCompletedRunnable(PreviewExportListener listener, String exportedVideoPath) {
        this.listener = listener;
        this.exportedVideoPath = exportedVideoPath;
    }
    
    @Override
    public void run() {
        // This is set first, even when the path is null, so a failed export also clears any
        // earlier output path.
        listener.screen.mGeneratedVideoFile = exportedVideoPath;
        // A failure while refreshing the draft key is ignored, so the dialog is still dismissed
        // and mIsExporting is still cleared.
        try {
            VideoDraft draft = listener.screen.getVideoDraft();
            if (draft != null)
                draft.updateKey();
        } catch (Exception e) {
        }
        // Progress is forced to 100 before the dialog is dismissed, whether or not the export
        // succeeded.
        listener.dialog.setProgress(100);
        listener.dialog.dismiss();
        if(listener.screen.mEffectPanel != null)
            listener.screen.mEffectPanel.hide();
        if(exportedVideoPath != null) {
            // This array goes to startMediaScannerConnection below: the path first, then the
            // finishing task, which may be null.
            Object[] arr = { exportedVideoPath, listener.finishingTask };
            Analytics.trackEvent(listener.screen.getActivity(), "SaveLocal", "saveLocal", "1");
            // getSelectedFilter and getSelectedTransition may return null, and each result is
            // checked before its id is read.
            EffectItem selectedFilter = listener.screen.mEffectViewPager.getSelectedFilter();
            // Filter id 0 and transition id -2 are not tracked.
            if(selectedFilter != null && selectedFilter.id != 0)
                Analytics.trackEvent(listener.screen.getActivity(), "SaveLocal", "typeFilter", selectedFilter.name);
            EffectItem selectedTransition = listener.screen.mEffectViewPager.getSelectedTransition();
            if(selectedTransition != null && selectedTransition.id != -2)
                Analytics.trackEvent(listener.screen.getActivity(), "SaveLocal", "typeTransition", selectedTransition.name);
            String countEvent = null;
            int exportCount = VideoBuilder.readExportCount(listener.screen.getActivity());
            // The event name gives the next threshold, so a count of 1 logs
            // "ExportVideoFor5Times". Only the exact counts 1, 5, 10, 50 and 100 log anything.
            switch (exportCount) {
                case 1:
                    countEvent = "ExportVideoFor5Times";
                    break;
                case 5:
                    countEvent = "ExportVideoFor10Times";
                    break;
                case 10:
                    countEvent = "ExportVideoFor50Times";
                    break;
                case 50:
                    countEvent = "ExportVideoFor100Times";
                    break;
                case 100:
                    countEvent = "ExportVideoForAbove100Times";
                    break;
                default:
                    break;
            }
            if(countEvent != null)
                Analytics.trackEvent(listener.screen.getActivity(), "NumberSaveOrShare", countEvent, "1");
            // Duration is divided down to whole seconds, e.g. 12500 becomes "12s".
            String videoTime = listener.screen.getPreferences().getMaxLength() / 1000L + "s";
            Analytics.trackEvent(listener.screen.getActivity(), "TimeOfVideo", videoTime, "1");
            // The title event fires only for a non-empty title, and it sends the title itself as
            // its value.
            if(listener.screen.title != null && listener.screen.title.length() > 0)
                Analytics.trackEvent(listener.screen.getActivity(), "TitleOfVideo", "have title", listener.screen.title);
            listener.screen.startMediaScannerConnection(arr);
            // videoFile is set before the task is posted because its run() reads it.
            if(listener.finishingTask != null) {
                listener.finishingTask.videoFile = exportedVideoPath;
                listener.screen.runOnUiThread(listener.finishingTask);
            }
        } else {
            // The failure event uses the activity captured when the listener was built, not
            // screen.getActivity().
            Analytics.trackEvent(listener.activity, "SaveLocal", "saveError", "1");
            // The report runnable receives this instance so it can reach the listener's screen and
            // activity.
            listener.screen.runOnUiThread(new ExportErrorReportRunnable(this));
        }
        // Cleared on both the success and the failure branch.
        listener.screen.mIsExporting = false;
    }
}
