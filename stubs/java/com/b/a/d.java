package com.b.a;

import android.app.Activity;

/**
 * Stand-in for the crash reporter's start call (obfuscated name): there is no reporting service
 * here, so starting it does nothing.
 */
public class d {
	public static void a(Activity activity) {}
}
