/*
 * Stand-in for the BugSense crash-reporting SDK's BugSenseHandler (no Maven artifact is usable).
 * It logs each report locally through android.util.Log and keeps nothing else. Only the members
 * the app calls.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

	private static final String TAG = "BugSenseHandler";

	public static void setup(Context context, String apiKey) {
		Log.i(TAG, "setup " + apiKey);
	}

	public static void log(String name, Exception exception) {
		Log.e(TAG, name, exception);
	}
}
