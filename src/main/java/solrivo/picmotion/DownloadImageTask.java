/*
 * Downloads one image URL into the external-storage folder "InstagramDownload", re-encoding it as
 * JPEG, and then hands the file to SingleMediaScanner. The file name is the URL-encoded URL, so a
 * file that already exists is not fetched again, and its path is returned just like a fresh
 * download. Any exception makes the background step return the marker "ERROR_IN_CODE", which
 * onPostExecute answers with a toast and by dismissing the shared loading dialog. Only newly
 * written files are appended to activity.imagePaths, but existing and new files alike go on to the
 * media scan.
 */
package solrivo.picmotion;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import solrivo.picmotion.log.Logger;
import solrivo.picmotion.cache.DeviceUtils;

class DownloadImageTask extends AsyncTask<String, String, String> {
    final SelectImageInstagramActivity activity;

    DownloadImageTask(SelectImageInstagramActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected String doInBackground(String... params) {
        Bitmap bitmapDownload = null;
        ByteArrayOutputStream blob = null;
        FileOutputStream outputStream = null;
        File wallpaperDirectory = null;
        File outputFile = null;
        String url = params[0];
        String indexSelectedd = params[1];
        // The directory is created on each call if it is absent. The mkdirs result is not checked,
        // so a failure only shows up when the output stream is opened, which ends in the error
        // marker.
        wallpaperDirectory = new File(Environment.getExternalStorageDirectory(), "InstagramDownload");
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }
        // Encoding the whole URL gives one file name per URL, so a repeated URL maps to the same
        // file and skips the download below.
        outputFile = new File(wallpaperDirectory, DeviceUtils.urlEncode(url));
        try {
            if (!outputFile.exists()) {

                Logger.logDebug("DownloadImageTaskFromUri", " uri :::: " + url);
                Logger.logDebug("DownloadImageTaskFromUri", " index ::::" + indexSelectedd);
                URL uri = new URL(url);
                InputStream in = uri.openConnection().getInputStream();
                // decodeStream reads the whole response into memory and returns null when it
                // cannot decode it. The compress call then throws, and the catch returns the error
                // marker.
                bitmapDownload = BitmapFactory.decodeStream(in);
                in.close();
                blob = new ByteArrayOutputStream();
                // Re-encodes at JPEG quality 40 out of 100, so the saved file is not
                // byte-identical to what was downloaded.
                bitmapDownload.compress(Bitmap.CompressFormat.JPEG, 40, blob);
                outputStream = new FileOutputStream(outputFile);
                outputStream.write(blob.toByteArray());
                outputStream.close();
                // Only a file written by this call is recorded here; a file that was already
                // present is not appended again.
                activity.imagePaths.add(outputFile.getAbsolutePath());
                Logger.logDebug("DownloadImageTaskFromUri", "Complete download image : " + outputFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("error -----", e.toString());
            return "ERROR_IN_CODE";
        }
        return outputFile.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.logDebug("DownloadImageTaskFromUri", "file name scan in post execute DownloadImageTaskFromUri : " + result);
        if (result.equals("ERROR_IN_CODE")) {
            // Every failure, whatever its cause, is reported with the no-internet-connection
            // message.
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG)
                    .show();
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }
        }
        Logger.logDebug("SelectImageActivity", "DownLoadImageTask: onPostExecute: " + result);
        // The scanner connects to the system media scanner, and when it completes it counts this
        // download toward activity.loadedCount.
        new SingleMediaScanner(activity, activity, new File(result));
    }

    @Override
    protected void onPreExecute() {

    }

}
