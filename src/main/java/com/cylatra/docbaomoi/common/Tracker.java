/*
 * Sends Google Analytics screen views. track asks getTracker for the APP_TRACKER entry, sets the
 * screen name on it and sends an app-view hit. getTracker creates a tracker from the
 * global_tracker XML config the first time an id is requested and caches it in this instance's
 * map. The method is synchronized, so concurrent calls create at most one tracker per id.
 */
package com.cylatra.docbaomoi.common;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.cylatra.docbaomoi.R;

import java.util.HashMap;

public class Tracker {
    public static enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, com.google.android.gms.analytics.Tracker> mTrackers = new HashMap<TrackerName, com.google.android.gms.analytics.Tracker>();

    synchronized com.google.android.gms.analytics.Tracker getTracker(
            TrackerName trackerId,Context context) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics  = GoogleAnalytics.getInstance(context);
            com.google.android.gms.analytics.Tracker t;
            // Every branch uses the same global_tracker config, so the three ids differ only as
            // separate cached map entries.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics
                        .newTracker(R.xml.global_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);

    }
    public void track(String screenName,Context context) {
        // Get tracker.
        com.google.android.gms.analytics.Tracker  t = getTracker(TrackerName.APP_TRACKER,context);
        // Set screen name.
        t.setScreenName(screenName);
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
