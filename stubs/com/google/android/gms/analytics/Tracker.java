/*
 * Stand-in for Google Analytics' tracker: logs each hit with the screen name, sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs; Google's tracker queues the hit for dispatch.
     */
    public void send(Map<String, String> params) {
        Log.i("Analytics", trackingId + " " + params.get("&t") + " " + screenName);
    }
}
