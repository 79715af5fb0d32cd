package com.google.android.gms.b;

import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker (obfuscated name): a(name) sets the screen name,
 * a(hit) sends a hit. No analytics service is reached here, so hits are dropped.
 */
public class l {
	public void a(String screenName) {}
	public void a(Map<String, String> hit) {}
}
