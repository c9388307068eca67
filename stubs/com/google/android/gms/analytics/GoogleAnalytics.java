/*
 * Stand-in for Google Analytics (play-services-analytics is not served by Maven Central): gives
 * trackers that log their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    /**
     * Unlike Google's singleton, a fresh instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
