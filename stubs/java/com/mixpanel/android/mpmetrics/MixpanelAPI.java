/*
 * Stand-in for the Mixpanel analytics SDK's MixpanelAPI (no Maven artifact is usable). It logs
 * each event locally through android.util.Log and keeps nothing else. Only the members the app
 * calls.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class MixpanelAPI {

	private static final String TAG = "MixpanelAPI";

	private MixpanelAPI() {
	}

	public static MixpanelAPI getInstance(Context context, String token) {
		Log.i(TAG, "getInstance " + token);
		// A new instance each call; Mixpanel returns one shared instance per token.
		return new MixpanelAPI();
	}

	public void track(String eventName, JSONObject properties) {
		Log.i(TAG, "track " + eventName + (properties == null ? "" : " " + properties));
	}

	public void flush() {
		Log.i(TAG, "flush");
	}
}
