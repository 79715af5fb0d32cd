/*
 * Handles download-complete broadcasts for the two binaries. Each broadcast is matched by id to
 * the stored aitffmpeg or ffmpeg key, that file is extracted, and the outcome is counted. After
 * two outcomes the stored ids are reset, the receiver unregisters itself and the callback gets
 * true only if both succeeded.
 */
package solrivo.picmotion;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

class DownloadReceiver extends BroadcastReceiver {
    DownloadHelper helper;
    /**
     * These counters live as long as this receiver instance and accumulate across broadcasts.
     */
    int successCount;
    int failCount;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            Bundle extras = intent.getExtras();
            long id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            Log.d("StartupCheck.DownloadCallback", "onReceive: ID=" + id);
            Cursor c = helper.queryDownload(id);
            boolean skip = false;

            // A broadcast with no matching row, or whose listed local file is missing, is skipped
            // without counting; a null file name is not skipped.
            if (!c.moveToFirst()) {
                skip = true;
            } else {
                int fileNameIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                String fileName = c.getString(fileNameIndex);
                File file = fileName == null ? null : new File(fileName);
                if (file != null && !file.exists()) {
                    skip = true;
                }
            }

            c.close();

            if (skip) {
                Log.w("StartupCheck.DownloadCallback", "onReceive: ID=" + id
                        + ": Skipped.");
                return;
            }

            helper.extracting = false;

            if (helper.progressDialog != null) {
                helper.progressDialog.setMessage(helper.host.getContext()
                        .getString(R.string.msg_extracting_files));
            }

            // Ids are read fresh for each broadcast. An id matching neither key counts nothing,
            // but the dialog below is still dismissed.
            long aitffmpeg = helper.downloadIds.getLong("aitffmpeg");
            long ffmpeg = helper.downloadIds.getLong("ffmpeg");
            DownloadStatus ds;

            // Detect which download completed using ID
            if (id == aitffmpeg) {
                ds = helper.getDownloadStatus("aitffmpeg");
                // Short-circuits to failure if there is no row, the download was not successful,
                // the file is gone, or the copy fails.
                boolean r = ds != null && ds.path != null
                        && helper.extractFile("aitffmpeg", ds.path);
                if (r) {
                    successCount++;
                } else  {
                    failCount++;
                }
            } else if (id == ffmpeg) {
                ds = helper.getDownloadStatus("ffmpeg");
                boolean r = ds != null && ds.path != null
                        && helper.extractFile("ffmpeg", ds.path);
                if (r) {
                    successCount++;
                } else  {
                    failCount++;
                }
            }

            if (helper.progressDialog != null) {
                // Dismissed after every handled completion, so the dialog closes after the first
                // of the two.
                helper.progressDialog.dismiss();
            }

            // All finished?
            if (successCount + failCount == 2) {
                // Runs once exactly two outcomes are counted, for example one success and one
                // failure; a repeated broadcast for the same id also counts toward the two.
                helper.downloadIds.setPreparedForICS(true);
                helper.downloadIds.setOrRemoveLong("aitffmpeg", true, 0L);
                helper.downloadIds.setOrRemoveLong("ffmpeg", true, 0L);

                try {
                    // An exception here, for example when the receiver is already unregistered, is
                    // ignored.
                    helper.host.getContext().unregisterReceiver(this);
                } catch (Exception e) {
                }


                // No callback fires when none is set or the host is already destroyed.
                if (helper.callback != null
                        && !helper.host.isDestroyed()) {
                    // A single failure makes the result false.
                    boolean result = successCount == 2 && failCount == 0;
                    helper.callback.onResult(result);
                }
            }
        }
    }
}
