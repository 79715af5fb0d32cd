package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' event hit builder (obfuscated name): a(key, value) sets a
 * field, a() builds the hit.
 */
public class g {
	private final Map<String, String> hit = new HashMap<String, String>();

	public g(String category, String action) {
		hit.put("&t", "event");
		hit.put("&ec", category);
		hit.put("&ea", action);
	}

	public g a(String key, String value) {
		hit.put(key, value);
		return this;
	}

	public Map<String, String> a() {
		return new HashMap<String, String>(hit);
	}
}
