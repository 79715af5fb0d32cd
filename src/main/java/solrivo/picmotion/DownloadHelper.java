/*
 * Tracks two binary downloads made through DownloadManager and installs the finished files.
 * Download ids are stored in Preferences under the keys aitffmpeg and ffmpeg. queryDownload looks
 * up one id, and getDownloadStatus turns the first row into a DownloadStatus, dropping paths whose
 * files are gone. DownloadReceiver reads these package-private fields directly and calls
 * extractFile for each completion. cancel and unregisterReceiver tear the work down.
 */
package solrivo.picmotion;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

import solrivo.picmotion.data.Preferences;
import solrivo.picmotion.cache.DeviceUtils;
import solrivo.picmotion.cache.StoragePaths;

/**
 * A {@link DownloadHelper} is a helper class that retrieves the filter binaries
 * from {@link DownloadManager} requests and extracts them.
 */
public class DownloadHelper {
    DownloadHost host;
    ProgressBarDialog progressDialog;
    DownloadReceiver receiver;
    /**
     * Used as the id store: getLong and setOrRemoveLong are keyed by binary name, for example
     * "ffmpeg".
     */
    Preferences downloadIds;
    boolean extracting;
    private boolean cancelled;
    ResultCallback callback;

    /**
     * Returns the DownloadManager cursor for one id; the caller must close it.
     */
    Cursor queryDownload(long id) {
        DownloadManager manager = (DownloadManager) host.getContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = manager.query(query);
        return cursor;
    }

    DownloadStatus getDownloadStatus(String id) {
        long downloadId = downloadIds.getLong(id);
        Cursor c = queryDownload(downloadId);
        DownloadStatus result = null;

        // An unknown id gives an empty cursor, and the method then returns null.
        if (c.moveToFirst()) {
            result = new DownloadStatus();
            int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(statusIndex);
            int fileNameIndex = c
                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            String fileName = c.getString(fileNameIndex);

            // path is filled only for STATUS_SUCCESSFUL, while localFilename is filled for any
            // status, so a non-null path means the file is ready to extract.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                result.path = fileName;
            }

            result.localFilename = fileName;
            result.status = status;

            int sizeIndex = c
                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            result.bytesSoFar = c.getLong(sizeIndex);
            sizeIndex = c
                    .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            result.totalSize = c.getLong(sizeIndex);
        }

        // The cursor is closed before the file checks, so it is released on every path that
        // reaches here.
        c.close();

        // Prevent issues from exist check
        if (result != null) {
            // A successful download whose file was deleted ends with path null, which the receiver
            // counts as a failure.
            if (result.path != null && !new File(result.path).exists()) {
                result.path = null;
            }

            if (result.localFilename != null
                    && !new File(result.localFilename).exists()) {
                result.localFilename = null;
            }
        }

        return result;
    }

    /**
     * Unregistering first stops further broadcasts from reaching the receiver before the dialog is
     * dismissed.
     */
    public void cancel() {
        cancelled = true;
        unregisterReceiver();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    boolean extractFile(String filter, String filePath) {
        // The copy is named after the filter, for example "ffmpeg" gives binDir/ffmpeg;
        // copyAndChmod's boolean becomes the result.
        File binDir = StoragePaths.getBinDir(host.getContext());
        File outputFile = new File(binDir, filter);

        return DeviceUtils.copyAndChmod(host.getContext(), filePath,
                outputFile.getAbsolutePath(), true);
    }


    /**
     * Errors such as unregistering a receiver that was never registered are printed and ignored,
     * and the field is nulled either way.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            try {
                host.getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.receiver = null;
    }
}
