package com.draratro.aclock;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The manifest's application class; holds the shared analytics tracker.
 */
public class AlphaClockApplicationClass extends Application {

	private static AlphaClockApplicationClass instance;
	private static Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * The tracker is made on first use, from the application's tracker configuration.
	 */
	synchronized public static Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(instance);
			mTracker = analytics.newTracker(R.xml.googleanalytics);
		}
		return mTracker;
	}
}
