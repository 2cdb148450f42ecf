// Stand-in for Crashlytics (not served): a crash-report kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }
}
