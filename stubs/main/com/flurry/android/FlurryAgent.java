// Stand-in for Flurry analytics: the served package lacks onStartSession(Context, String). Keeps the
// members RSUtils calls and writes what they receive to the log under the tag FlurryAgent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		// Only logs here; Flurry itself starts an analytics session.
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "logEvent " + eventId + " " + parameters);
	}
}
