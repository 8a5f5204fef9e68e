package com.crashlytics.android;

/** Stand-in for the Crashlytics kit (a crash reporting service, not served here). */
public class Crashlytics {
}
