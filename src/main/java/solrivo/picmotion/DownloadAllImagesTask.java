/*
 * Starts one DownloadImageTask for each selected item in the activity's list, after showing a
 * blocking progress dialog on the UI thread. doInBackground first stores the number of selected
 * items in activity.loadedCount. SingleMediaScanner compares its running total against that count
 * to know when every download has been scanned. The downloads then run in parallel on the thread
 * pool executor. The dialog stays up until that final scan, or a failed download, dismisses it.
 */
package solrivo.picmotion;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import solrivo.picmotion.log.Logger;
import solrivo.picmotion.cache.StoragePaths;

class DownloadAllImagesTask extends AsyncTask<Void, Void, String> {
    final SelectImageInstagramActivity activity;

    DownloadAllImagesTask(SelectImageInstagramActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The number of selected standard-resolution URLs becomes loadedCount, and it is stored
        // before any download is launched, so each completed scan compares against the final
        // number.
        ArrayList<String> arrUrl = new ArrayList<String>();
        for (int i = 0; i < activity.items.size(); i++) {
            if (activity.items.get(i).getSelected()) {
                arrUrl.add(activity.items.get(i).getUrlStandard());
            }
        }
        activity.loadedCount = arrUrl.size();
        String[] arr = new String[arrUrl.size()];
        for (int i = 0; i < arrUrl.size(); i++) {
            arr[i] = arrUrl.get(i);
        }
        Logger.logDebug("arrUrl size :::::::", "size :" + arr.length);
        try {
            for (int i = 0; i < activity.items.size(); i++) {
                if (activity.items.get(i).getSelected()) {
                    // The item's index goes along as the second parameter, which DownloadImageTask
                    // only logs.
                    new DownloadImageTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            activity.items.get(i).getUrlStandard(), String.valueOf(i));
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("error -----", e.toString());
            return "ERROR_IN_CODE";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog cannot be cancelled and is kept on activity.loadingDialog, so the download
        // and scan callbacks can dismiss it later.
        activity.loadingDialog = ProgressDialog.show(activity, "Download image", "Waiting ...", true);
        activity.loadingDialog.setCanceledOnTouchOutside(false);
        activity.loadingDialog.setCancelable(false);
        StoragePaths.getInstagramDownloadDir();
    }

}
