/*
 * Gives out analytics trackers built from the R.xml.global_tracker configuration on first request
 * and cached in mTrackers, so later calls with the same TrackerName return the same Tracker.
 */
package com.alsarel;

import java.util.HashMap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the Google Analytics trackers, one per TrackerName, created on first use.
 */
public class AlsaRelApplication extends Application {

	public enum TrackerName {
		GLOBAL_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so two threads asking at once cannot both build a tracker for one key.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker));
		}
		return mTrackers.get(trackerId);
	}
}
