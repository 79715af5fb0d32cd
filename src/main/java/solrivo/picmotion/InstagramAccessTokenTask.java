/*
 * Exchanges the login activity's authorization code for an access token on a background thread,
 * then opens the image picker with the token and user id. doInBackground POSTs a form to the OAuth
 * access_token endpoint and writes the parsed token and user id into fields of the LoginActivity.
 * The post-execute step later reads those fields on the UI thread to build the picker's extras, so
 * the activity carries state between the two phases.
 */
package solrivo.picmotion;

import android.content.Intent;
import android.os.Bundle;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;


import org.json.JSONObject;
import org.json.JSONTokener;

import solrivo.picmotion.log.Logger;

public class InstagramAccessTokenTask extends ManagedAsyncTask<Void, Void, Void> {

	final LoginActivity activity;

	public InstagramAccessTokenTask(LoginActivity activity, DownloadHost host) {
		super(host);
		this.activity = activity;
	}

	protected Void fetchAccessToken(Void... params) {
		try {
			// The base URL comes from a system property and falls back to the default host when
			// that property is unset.
			URL loadAccessTokenUrl = new URL(System.getProperty("picmotion.instagram.url", "https://api.instagram.com") + "/oauth/access_token");
			HttpURLConnection urlConnection = (HttpURLConnection) loadAccessTokenUrl.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
			// Form body for the authorization_code grant; the code itself is taken from
			// activity.secretKey.
			wr.write("client_id=YOUR_CLIENT_ID" + "&client_secret=YOUR_CLIENT_SECRET" + "&grant_type=authorization_code" + "&redirect_uri=http://redirect.example" + "&code=" + activity.secretKey);
			wr.flush();

			String response = activity.readStream(urlConnection.getInputStream());

			// Expects a JSON object with access_token and a nested user object; a missing key
			// throws JSONException, which is caught below.
			JSONObject jsonObjMain = (JSONObject) new JSONTokener(response).nextValue();
			activity.lastUrl = jsonObjMain.getString("access_token");

			JSONObject u = jsonObjMain.getJSONObject("user");
			Logger.logDebug("USER DETAIL", u.toString());
			activity.pendingUrl = u.getString("id");
			Logger.logDebug(ManagedAsyncTask.TAG, "user id : " + activity.pendingUrl);
			Logger.logDebug(ManagedAsyncTask.TAG, "user name :" + u.getString("username"));
			Logger.logDebug(ManagedAsyncTask.TAG, "full name : " + u.getString("full_name"));

		} catch (Exception e) {
			// Any failure is only printed and the method still returns null, so postExecute runs
			// and reads whatever lastUrl and pendingUrl already held.
			e.printStackTrace();
		}
		return null;
	}

	protected void startSelectImageActivity(Void result) {
		Logger.logDebug("on post execute", "------- start new activity --------------");

		Intent loadImagesFromInstagramIntent = new Intent(activity, SelectImageInstagramActivity.class);
		Logger.logDebug(ManagedAsyncTask.TAG, "accessToken : " + activity.lastUrl + "   -  userid :" + activity.pendingUrl);

		Bundle bundle = new Bundle();
		bundle.putString("accessToken", activity.lastUrl);
		bundle.putString("userId", activity.pendingUrl);
		bundle.putLongArray("images", activity.selectedImageIds);
		loadImagesFromInstagramIntent.putExtra("data", bundle);
		activity.startActivityForResult(loadImagesFromInstagramIntent, SelectImageInstagramActivity.pickerSeed);
	}

	@Override
	protected Void doInBackground(Void... params) {
		return fetchAccessToken(params);
	}

	@Override
	protected void postExecute(Void result) {
		startSelectImageActivity(result);
	}
}
