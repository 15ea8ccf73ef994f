// Stand-in for Google Analytics' Tracker (no registry serves it): holds its id, sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
