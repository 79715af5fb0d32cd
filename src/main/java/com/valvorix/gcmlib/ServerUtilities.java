package com.valvorix.gcmlib;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Helper class used to communicate with the app server. It implements
 * retries with exponential backoff in the registration process in case of
 * errors.
 */
final class ServerUtilities {

	private Context mContext;
	private String mUsername;
	private String mPassword;

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	/**
	 * Selects which pair of listener callbacks doPost reports to.
	 */
	private static final int COMMAND_REGISTER = 0;
	private static final int COMMAND_UNREGISTER = 1;

	private RegistrationListener mListener;

	static final String TAG = "ServerUtilities";

	public ServerUtilities(Context context, String username, String password) {
		mContext = context;
		mUsername = username;
		mPassword = password;
	}

	public void setOnRegistrationListener(
			RegistrationListener l) {
		mListener = l;
	}

	/**
	 * Register this account/device pair within the server.
	 * 
	 */
	boolean register(final String regId, String serverUrl,
			Map<String, String> params) {
		Log.i(TAG, "registering device (regId = " + regId + ")");

		// The delay starts between 2000 and 2999 ms and doubles after each failed attempt. For
		// example, a start of 2400 gives 2400, 4800, 9600 and 19200 ms before attempts 2 to 5.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		boolean success = false;

		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(TAG, "Attempt #" + i + " to register");
			try {
				// doPost reports a failure as a status other than 200, which is retried here.
				if (doPost(serverUrl, regId, params, COMMAND_REGISTER) != HttpStatus.SC_OK) {
					throw new IllegalStateException("Post failed");
				}
				success = true;
				break;
			} catch (Exception e) {
				Log.e(TAG, "Failed to register on attempt " + i, e);
				// There is no sleep after the last attempt.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d(TAG, "Sleeping for " + backoff
							+ " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Log.d(TAG,
							"Thread interrupted: abort remaining retries!");
					// Sets the interrupt flag again, because sleep clears it, so the caller can
					// still see it.
					Thread.currentThread().interrupt();
					break;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}

		return success;
	}

	/**
	 * Unregister this account/device pair within the server.
	 * 
	 */
	void unregister(final String regId, String serverUrl,
			Map<String, String> params) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");

		// This is a single attempt with no retries.
		doPost(serverUrl, regId, params, COMMAND_UNREGISTER);
	}

	/**
	 * Create an HttpPost request to the app server. Note that this is a
	 * synchronous call
	 * 
	 * @param serverPage
	 *            the URL for the server page, it can be the complete URL with
	 *            parameters such as http://app.example/servlet/login.do
	 * @param params
	 *            a key,value map to be used as post parameter; a value of
	 *            "{TOKEN_ID}" is replaced by the regId
	 * @param command
	 * 
	 *        {@link #COMMAND_REGISTER } - register the regId
	 * 
	 *        {@link #COMMAND_UNREGISTER } - unregister the regId
	 * 
	 * @return the response status code, or 0 if the request failed
	 */
	private int doPost(String serverPage, final String regId,
			Map<String, String> params, int command) {

		int response = 0;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();

			// AuthScope(null, -1) matches any host and port.
			if (mUsername != null) {
				httpclient.getCredentialsProvider().setCredentials(
						new AuthScope(null, -1),
						new UsernamePasswordCredentials(mUsername, mPassword));
			}

			List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();

			// params must be non-null with non-null values, because it is iterated and each value
			// is compared here.
			for (Map.Entry<String, String> pairs : params.entrySet()) {
				if (pairs.getValue().equals("{TOKEN_ID}")) {
					// This writes the regId into the caller's map itself. After the call, that map
					// holds the regId instead of the placeholder.
					pairs.setValue(regId);
				}
				ps.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
			}

			HttpContext localContext = new BasicHttpContext();
			HttpPost httppost = new HttpPost(serverPage);
			// With an empty map, the POST carries no body.
			if (params != null && params.size() > 0) {
				httppost.setEntity(new UrlEncodedFormEntity(ps, "utf-8"));
			}
			HttpResponse httpresponse = httpclient.execute(httppost,
					localContext);
			response = httpresponse.getStatusLine().getStatusCode();
			// Only 200 counts as success. Any other status, including other 2xx codes, is reported
			// as a failure.
			if (response != HttpStatus.SC_OK) {
				Log.v(TAG, "Posting failed. response code = " + response);

				if (mListener != null) {
					if (command == COMMAND_REGISTER) {
						mListener.onRegisterToServerFailed(mContext, regId,
								serverPage, params, response);
					} else {
						mListener.onUnregisterToServerFailed(mContext, regId,
								serverPage, params, response);
					}
				}
				// The exception is caught below and the method returns 0. Only the listener
				// receives the actual status code.
				throw new RuntimeException("Post failed with error code "
						+ response);

			} else {
				// Remember that the app server accepted the request
				GCMRegistrar.setRegisteredOnServer(mContext, command == COMMAND_REGISTER);
				Log.v(TAG, "Posting succeed. response code = " + response);

				if (mListener != null) {
					if (command == COMMAND_REGISTER) {
						mListener.onRegisteredToServer(mContext, regId,
								serverPage, params);
					} else {
						mListener.onUnregisteredToServer(mContext, regId,
								serverPage, params);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions thrown before a status arrives also return 0, with no listener callback.
			response = 0;
		}
		return response;

	}

}
