/*
 * Extends the GCM intent service so that each registration id GCM hands back is posted to the app
 * server configured in GCMRegister's static fields, and an unregistration is posted only when the
 * device is marked as registered on that server. Outcomes of those posts come back through the
 * shared listener field, which forwards each one to an overridable hook, so subclasses must
 * implement only onMessage.
 */
package com.valvorix.gcmlib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Map;

public abstract class AITGCMService extends GCMBaseIntentService {

	public AITGCMService(String senderId) {
		super(senderId);
	}

	@Override
	protected final void onRegistered(Context context, String registrationId) {
		Log.i("AITGCMService", "onRegistered: " + registrationId);

		// Credentials, URL and parameters are static fields filled by GCMRegister, so
		// registerClient must have run earlier in this process; register retries with growing
		// backoff, and its boolean result is ignored here.
		ServerUtilities u = new ServerUtilities(context,
				GCMRegister.AUTH_USERNAME, GCMRegister.AUTH_PASSWORD);
		u.setOnRegistrationListener(mListener);
		u.register(registrationId, GCMRegister.SERVER_URL,
				GCMRegister.SERVER_POST_PARAMS);
	}

	@Override
	protected final void onUnregistered(Context context, String registrationId) {
		// The flag is set by ServerUtilities after a 200 response, so ids the server never
		// accepted are not posted for removal.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities u = new ServerUtilities(context,
					GCMRegister.AUTH_USERNAME, GCMRegister.AUTH_PASSWORD);
			u.setOnRegistrationListener(mListener);
			// Unlike register, this makes a single attempt with no retry.
			u.unregister(registrationId, GCMRegister.SERVER_URL,
					GCMRegister.SERVER_POST_PARAMS);
		} else {
		
			Log.i("GCMBaseIntentService", "Ignoring unregister callback");
		}
	}

	@Override
	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected void onError(Context context, String errorId) {
		Log.i("AITGCMService", "onError: " + errorId);
	}

	/**
	 * Each of these hooks is empty by default, so a subclass overrides only the outcomes it cares
	 * about.
	 */
	protected void onRegisteredToAppServer(Context context,
			String registrationId, String serverURL, Map<String, String> params)
	{

	}

	protected void onRegisterToAppServerFailed(Context context,
			String registrationId, String serverURL,
			Map<String, String> params, int errorCode)
	{

	}

	protected void onUnregisteredFromAppServer(Context context,
			String registrationId, String serverURL, Map<String, String> params)
	{

	}

	protected void onUnregisterFromAppServerFailed(Context context,
			String registrationId, String serverURL,
			Map<String, String> params, int errorCode)
	{

	}

	/**
	 * Handed to every ServerUtilities made here; it routes each of its four callbacks to the
	 * matching protected hook.
	 */
	RegistrationListener mListener = new RegistrationListener() {

		@Override
		public void onUnregisteredToServer(Context context,
				String registrationId, String serverURL,
				Map<String, String> params) {
			onUnregisteredFromAppServer(context, registrationId, serverURL,
					params);
		}

		@Override
		public void onUnregisterToServerFailed(Context context,
				String registrationId, String serverURL,
				Map<String, String> params, int appServerResponseCode) {
			onUnregisterFromAppServerFailed(context, registrationId, serverURL,
					params, appServerResponseCode);

		}

		@Override
		public void onRegisteredToServer(Context context,
				String registrationId, String serverURL,
				Map<String, String> params) {
			onRegisteredToAppServer(context, registrationId, serverURL, params);
		}

		// Called only when the server answers with a status other than 200, not when the request
		// throws before any response arrives.
		@Override
		public void onRegisterToServerFailed(Context context,
				String registrationId, String serverURL,
				Map<String, String> params, int appServerResponseCode) {
			onRegisterToAppServerFailed(context, registrationId, serverURL,
					params, appServerResponseCode);

		}
	};
}
