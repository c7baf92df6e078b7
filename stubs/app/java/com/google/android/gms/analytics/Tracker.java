// Stands in for Google Analytics v4 (com.google.android.gms.analytics), which is not served:
// the members the app calls. Hits are logged, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName = "";

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", screenName + " " + params);
    }
}
