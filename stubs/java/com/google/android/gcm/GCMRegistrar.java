package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for GCM's client library registrar (the library is not served, and Google's push
 * service is not to be had here). It keeps the registration id and the on-server flag as the
 * library does; where Google's service would answer a registration, it hands a new id to the
 * app's own GCMIntentService as that service's registration intent.
 */
public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {}

	public static String getRegistrationId(Context context) {
		// GCM's library also gives no id once the app's version has changed since registering; no
		// version is kept here.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent answer = serviceIntent(context, GCMBaseIntentService.ACTION_REGISTRATION);
		// The sender ids are ignored, and each call yields a new random id.
		answer.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(answer);
	}

	public static void unregister(Context context) {
		Intent answer = serviceIntent(context, GCMBaseIntentService.ACTION_REGISTRATION);
		answer.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, context.getPackageName());
		context.startService(answer);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static Intent serviceIntent(Context context, String action) {
		return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
