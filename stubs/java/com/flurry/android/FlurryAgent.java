/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (no Maven artifact is usable). It logs each
 * call locally through android.util.Log and keeps nothing else. Only the members the app calls,
 * plus those that the project's own FlurryAgentTask (same package) uses.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static final FlurryAgent agent = new FlurryAgent();

	/** Read by FlurryAgentTask: true once the agent has started in this process. */
	boolean started;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
		new FlurryAgentTask(agent, context, false).run();
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "logEvent " + eventId + " " + parameters);
	}

	/** Starts the agent: run by FlurryAgentTask while it has not started. */
	static void startAgent(FlurryAgent agent, Context context) {
		agent.started = true;
		Log.i(TAG, "agent started for " + context.getPackageName());
	}

	/** Starts a session: run by FlurryAgentTask after the agent has started. */
	static void startSession(FlurryAgent agent, Context context, boolean force) {
		Log.i(TAG, "session started for " + context.getPackageName() + " force=" + force);
	}
}
