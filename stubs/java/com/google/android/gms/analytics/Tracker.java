package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: setScreenName(name) sets the screen name, send(hit)
 * sends a hit. No analytics service is reached here, so hits are dropped.
 */
public class Tracker {
	public void setScreenName(String screenName) {}
	public void send(Map<String, String> hit) {}
}
