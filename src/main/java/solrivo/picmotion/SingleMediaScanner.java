/*
 * Registers one downloaded file with the system media scanner; when the scan completes, it hands
 * the content URI to the activity and counts it. Each DownloadImageTask creates one instance. The
 * instance whose completion brings activity.totalCount up to activity.loadedCount builds the
 * result. That result is the activity's initial image ids followed by the ids collected from
 * pathToIdMap, returned as the "images" long array with RESULT_OK before the activity finishes.
 * The constructor connects, and the scan starts in onMediaScannerConnected.
 */
package solrivo.picmotion;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import solrivo.picmotion.log.Logger;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    final SelectImageInstagramActivity activity;

    private MediaScannerConnection mMs;
    private File mFile;

    public SingleMediaScanner(SelectImageInstagramActivity activity, Context context, File file) {
        this.activity = activity;
        Logger.logDebug("SingleMediaScanner", "----- SingleMediaScanner contructor -----");
        mFile = file;
        if (mMs != null) {
            mMs.disconnect();
        } else {
            mMs = new MediaScannerConnection(context, this);
        }
        mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {

        // A null MIME type lets the scanner infer the type from the file extension.
        mMs.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Logger.logDebug("SingleMediaScanner", path);
        Logger.logDebug("SingleMediaScanner", "onScanCompleted  ...");
        // The URI reaches the activity before this scan is counted, and the connection is closed
        // because this instance scans only one file.
        activity.loadImageFromUri(uri);
        mMs.disconnect();
        // Scans complete on binder threads, so the count is taken under the activity's lock.
        int count;
        synchronized (activity) {
            count = ++activity.totalCount;
        }
        Logger.logDebug("SelectImageActivity", "count -----------------" + activity.totalCount);
        Logger.logDebug("SelectImageActivity", "allImage--------" + activity.loadedCount);
        Logger.logDebug("SelectImageActivity", "countScanner == allImage ? " + (activity.totalCount == activity.loadedCount));
        // The check uses the local copy taken inside the lock, so at most one completion can
        // match. For example, with loadedCount 3, only the callback that raises totalCount from 2
        // to 3 finishes the activity.
        if (count == activity.loadedCount) {
            ArrayList<Long> newImageIds = new ArrayList<Long>();
            activity.imageIds = activity.collectValues(activity.pathToIdMap);
            // With initial ids such as [7, 9] and collected ids [12], the result is [7, 9, 12];
            // with no initial ids, only the collected ids are used.
            if (activity.initialImageIds != null && activity.initialImageIds.length != 0) {
                for (int i = 0; i < activity.initialImageIds.length; i++) {
                    newImageIds.add(activity.initialImageIds[i]);
                }
                newImageIds.addAll(activity.imageIds);
                activity.imageIds = newImageIds;
            }
            for (int i = 0; i < activity.imageIds.size(); i++) {
                Logger.logDebug("SingleMediaScanner", "id put end :" + i + "   : " + activity.imageIds.get(i));
            }
            // The ids are copied into a primitive array because the extra is put as long[].
            activity.selectedIds = new long[activity.imageIds.size()];
            for (int i = 0; i < activity.imageIds.size(); i++) {
                activity.selectedIds[i] = activity.imageIds.get(i);
            }
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
            Logger.logDebug("SelectImageActivity", "onScanCompleted: " + activity.selectedIds.length);
            Intent intent = new Intent();
            intent.putExtra("images", activity.selectedIds);
            activity.setResult(SelectImageInstagramActivity.RESULT_OK, intent);
            activity.finish();
        }
    }

}
