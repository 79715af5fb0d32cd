package com.valvorix.gcmlib;

import android.content.Context;

import java.util.Map;

/**
 * This interface allows a component to notify that regId is registered or
 * unregistered on App Server.
 * 
 * */
public interface RegistrationListener {

	/**
	 * Notify if the regId is successfully being registered to an app server.
	 * 
	 * */
	void onRegisteredToServer(Context context, String registrationId,
			String serverURL, Map<String, String> params);

	/**
	 * Notify if the regId fails to being registered to an app server.
	 * 
	 * */
	void onRegisterToServerFailed(Context context, String registrationId,
			String serverURL, Map<String, String> params,
			int appServerResponseCode);

	/**
	 * Notify if the regId is successfully being unregistered to an app server.
	 * 
	 * */
	void onUnregisteredToServer(Context context, String registrationId,
			String serverURL, Map<String, String> params);

	/**
	 * Notify if the regId fails to being unregistered to an app server.
	 * 
	 * */
	void onUnregisterToServerFailed(Context context, String registrationId,
			String serverURL, Map<String, String> params,
			int appServerResponseCode);

}
