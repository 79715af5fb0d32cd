package com.valvorix.gcmlib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.Map;

/**
 * This class register applications from a device to GCM Server.
 *
 */
public class GCMRegister {
	
	/*
	 * The following parameters are defined so we can use it in several
	 * functions.
	 */
	static String SENDER_ID;
	/**
	 * These are static so AITGCMService, which Android creates rather than the app, can read them
	 * when GCM calls back.
	 */
	static String SERVER_URL;
	static Map<String, String> SERVER_POST_PARAMS;
	static String AUTH_USERNAME;
	static String AUTH_PASSWORD;

	private AsyncTask<Void, Void, String> mRegisterTask;
	private Context mContext;

	public GCMRegister(Context ctx) {
		mContext = ctx;
	}

	/**
	 * These credentials are stored statically, so they apply to every later post, including those
	 * made from AITGCMService.
	 */
	public GCMRegister(Context ctx, String username, String password) {
		mContext = ctx;
		AUTH_USERNAME = username;
		AUTH_PASSWORD = password;
	}

	/**
	 * If no regId is stored yet, this function calls GCMRegistrar.register to
	 * perform registration against the GCM Server. If a regId is already stored
	 * but not yet registered on the app server, it is posted to the app server
	 * in the background.
	 *
	 * @param senderIDs
	 * 		Google API project number.
	 * @param serverURL
	 * 		the URL of the web service that handles the request.
	 * @param postParams
	 * 		the parameters that will be send to webService:1)The Map should have "{TOKEN_ID}" as value on one of the keys.
	 * 		2)The "{TOKEN_ID}" placeholder will be replace by the actual regId and send to the web service. e.g. if regId =
	 * 		"1234", the server will have parameter myID=1234 to the web service.
	 */
	public void registerClient(String senderIDs, final String serverURL,
			final Map<String, String> postParams) {
		SENDER_ID = senderIDs;
		SERVER_URL = serverURL;
		SERVER_POST_PARAMS = postParams;

		final Context context = mContext;

		/*
		 * Check if we already have a regId.
		 */
		final String regId = GCMRegistrar.getRegistrationId(context);

		// An empty regId means none is stored. Registration then finishes asynchronously, and
		// AITGCMService.onRegistered posts the regId.
		if (regId.equals("")) {
			Log.i("GCMRegister", "RegId Not found. Registering new one now...");
			GCMRegistrar.register(context, senderIDs);
		} else {
			Log.i("GCMRegister", "found regId=" + regId);
			// A regId exists but the app server has not accepted it yet, so it is posted again.
			// The post runs off the main thread because ServerUtilities blocks on the network.
			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				mRegisterTask = new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						ServerUtilities u = new ServerUtilities(context,
								AUTH_USERNAME, AUTH_PASSWORD);
						boolean registered = u.register(regId, serverURL,
								postParams);

						if (!registered) {
							GCMRegistrar.unregister(context);
						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						// Cleared so the field holds a task only while one is running.
						mRegisterTask = null;
					}

				};

				mRegisterTask.execute(null, null, null);

			}

		}

	}

}
