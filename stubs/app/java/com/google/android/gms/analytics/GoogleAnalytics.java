// Stands in for Google Analytics v4 (com.google.android.gms.analytics), which is not served:
// only what AlphaClockApplicationClass calls to make a Tracker. Sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
