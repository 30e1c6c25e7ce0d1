/*
 * Keeps one tracker count string for each of four site indexes and pushes the count of the current
 * site to registered listeners, through a shared instance that page-loading tasks update after
 * each fetch.
 */
package com.norvetro.geekhabr.classes;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TrackerHelper {

	private List<OnTrackerListener> listeners;

	/**
	 * The constructor also assigns this, so constructing directly replaces the instance
	 * getInstance returns.
	 */
	private static TrackerHelper INSTANCE = null;

	/**
	 * Static, so the index is shared by all instances; it selects the slot in counts.
	 */
	private static int site = 0;

	private Context context;

	/**
	 * Four slots, for site indexes 0 to 3; any other index makes get or set throw
	 * IndexOutOfBoundsException.
	 */
	private List<String> counts;

	public TrackerHelper(Context context) {
		this.INSTANCE = this;
		this.context = context;
		listeners = new ArrayList<>();
		if (counts == null) {
			counts = new ArrayList<>();
			counts.add("");
			counts.add("");
			counts.add("");
			counts.add("");
		}
	}

	public void setSite(int new_site){
		site = new_site;
	}

	public static TrackerHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new TrackerHelper(context);
		}
		return INSTANCE;
	}

	public void updateTracker(String count, int new_site) {
		site = new_site;
		counts.set(site, count);
		updateTracker();
	}

	public void updateTracker() {
		final String count = counts.get(site);
		for (OnTrackerListener listener : listeners) {
			listener.onTracker(count);
		}
	}

	public void addTrackerListener(OnTrackerListener listener) {
		// Removing first keeps a listener registered once; it then gets the current count at once.
		listeners.remove(listener);
		listeners.add(listener);
		listener.onTracker(counts.get(site));
	}

	public void removeTrackerListener(OnTrackerListener listener) {
		listeners.remove(listener);
	}

	public interface OnTrackerListener {
		void onTracker(String value);
	}
}
