package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Tracker; the app also holds it under its obfuscated name,
 * com.google.android.gms.b.l, which this extends.
 */
public class Tracker extends com.google.android.gms.b.l {
}
