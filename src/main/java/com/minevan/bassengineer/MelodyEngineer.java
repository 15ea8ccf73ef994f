/*
 * Lazily creates one Analytics Tracker per TrackerType and caches it in trackers, so later calls
 * return the same instance. getTracker is synchronized, so concurrent first calls cannot build two
 * trackers for one type. APP_TRACKER and ECOMMERCE_TRACKER load XML configurations, while
 * GLOBAL_TRACKER uses a property id string.
 */
package com.minevan.bassengineer;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MelodyEngineer extends Application {

    public static int defaultTrackerId=0;
    public  enum TrackerType {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }
    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
    synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t = null;

            if (trackerId == TrackerType.APP_TRACKER) t=analytics.newTracker(R.xml.app_tracker);
            else
                if (trackerId == TrackerType.GLOBAL_TRACKER) t=analytics.newTracker(">UA-00000000-0");
                 else t = analytics.newTracker(R.xml.ecommerce_tracker);

            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }

}
