package com.c.a;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics agent the app calls under its obfuscated name: the agent's service
 * is not to be had here, so its settings, session start and events are taken and dropped.
 */
public class a {
	public static void a(boolean enabled) {}
	public static void b(boolean enabled) {}
	public static void c(boolean enabled) {}
	public static void b(String userId) {}
	public static void a(Context context, String apiKey) {}
	public static void a(String event) {}
	public static void a(String event, Map<String, String> params) {}
	public static void b() {}
}
