// Stand-in for Google Analytics' MapBuilder (analytics): builds an event for EasyTracker.send,
// which drops it.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		return new HashMap<String, String>();
	}
}
