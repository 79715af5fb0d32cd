/*
 * Fetches the user's recent media list from the remote API, turns each entry into an ImageModel
 * appended to activity.items, and then installs a new InstagramImageAdapter on the grid.
 * onPreExecute shows a non-cancellable progress dialog on activity.progressDialog. doInBackground
 * does the network call and JSON parsing off the UI thread. onPostExecute dismisses the dialog and
 * builds the adapter. Any failure in fetching or parsing shows an error alert whose OK button
 * opens LoginActivity through LoginRedirectListener. Items parsed before the failure stay in the
 * list.
 */
package solrivo.picmotion;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import solrivo.picmotion.log.Logger;

class InstagramMediaLoadTask extends AsyncTask<Void, Void, Void> {
    final SelectImageInstagramActivity activity;

    InstagramMediaLoadTask(SelectImageInstagramActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Logger.logDebug("SelectImageActivity", "-----------start try------------");
            // The base URL can be overridden with the "picmotion.instagram.url" system property;
            // the user id and access token come from the activity.
            URL url = new URL(System.getProperty("picmotion.instagram.url", "https://api.instagram.com") + "/v1/users/" + activity.userId + "/media/recent/?access_token="
                    + activity.accessToken + "&count=-1");
            // the query holds the access token, so only the path is logged
            Logger.logDebug("SelectImageActivity", "url :" + url.getPath());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            // The raw response body is kept on activity.mediaResponse as well as being parsed
            // below.
            activity.mediaResponse = activity.readStream(urlConnection.getInputStream());
            JSONObject jsonObject = (JSONObject) new JSONTokener(activity.mediaResponse).nextValue();
            JSONArray arrData = jsonObject.getJSONArray("data");
            // Each entry must carry all three image sizes, because a missing key throws a
            // JSONException that ends the loop while earlier items stay in place. The index i is
            // stored as the position, so it matches the item's index in items only when the list
            // was empty beforehand.
            for (int i = 0; i < arrData.length(); i++) {
                JSONObject object = arrData.getJSONObject(i);
                JSONObject imageObj = object.getJSONObject("images");
                String streamURLLow = imageObj.getJSONObject("low_resolution").getString("url");
                String streamURLThumb = imageObj.getJSONObject("thumbnail").getString("url");
                String streamURLStandard = imageObj.getJSONObject("standard_resolution").getString("url");
                ImageModel item = new ImageModel();
                item.setPosition(i);
                item.setUrlLow(streamURLLow);
                item.setUrlThumbnail(streamURLThumb);
                item.setUrlStandard(streamURLStandard);
                // New items start unselected; ImageItemClickListener and DownloadAllImagesTask
                // both read this flag.
                item.setSelected(false);
                activity.items.add(item);
                Logger.logDebug("SelectImageActivity", "URL IMAGE THUMBNAIL: " + streamURLThumb);
            }
            Logger.logDebug("----end try------", "----end try------");
        } catch (Exception e) {
            // dialogs may only be created on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("Error");
                    dialog.setMessage(
                            "No internet connection,check it and try again !");
                    dialog.setPositiveButton("OK", new LoginRedirectListener(InstagramMediaLoadTask.this));
                    dialog.create().show();
                }
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // The grid gets its adapter here on the UI thread, after the dialog is dismissed. A
        // failure while dismissing is swallowed, so the adapter is still installed.
        if (activity.progressDialog.isShowing()) {
            if (activity.progressDialog != null) {
                try {
                    activity.progressDialog.dismiss();
                } catch (Exception e) {
                }
                activity.imageAdapter = new InstagramImageAdapter(activity, activity);
                activity.galleryGrid.setAdapter(activity.imageAdapter);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog is kept on activity.progressDialog so onPostExecute can check and dismiss it.
        activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.app_name),
                activity.getString(R.string.wait), true);
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }
}
