/*
 * Singleton that sends each event to both Flurry and Mixpanel. A log call that finds the Mixpanel
 * client unset creates it from the application instance first. Session start goes to Flurry only,
 * and destroyApplication flushes Mixpanel's queued events.
 */
package com.melritor.analytics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TioAnalytics {
	
	public static final TioAnalytics instance = new TioAnalytics();
	
	private MixpanelAPI mixpanel;
	
	private TioAnalytics(){
		
	}
	
	public void logEvent(String event)
	{
		// Lazy setup, so events logged before startApplication still reach Mixpanel.
		if(mixpanel == null)
			startApplication(TioClientApplication.getInstance());
		
		Log.i("Logging a event mixpanel flurry",event);
		FlurryAgent.logEvent(event);
		mixpanel.track(event, null);
	}
	
	public void onStartSession(Context ctx)
	{
		String flurryKey = ctx.getString(R.string.FLURRY_KEY);
		FlurryAgent.onStartSession(ctx, flurryKey);
	}
	
	
	public void logEvent(String event, HashMap<String,String> params)
	{
		if(mixpanel == null)
			startApplication(TioClientApplication.getInstance());
		
		FlurryAgent.logEvent(event,params);
		JSONObject metaData = new JSONObject();
		try {
			metaData.put("ExtraData", params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			// The event has already gone to Flurry at this point, so a JSON error leaves it logged
			// there but not in Mixpanel.
			return;
		}
		mixpanel.track(event, metaData);
	}
	
	
	public void destroyApplication()
	{
		// Needs mixpanel to be set first, either by startApplication or by an earlier log call.
		mixpanel.flush();
	}
	
	public void startApplication(TioClientApplication app)
	{
		mixpanel = MixpanelAPI.getInstance(app,app.getString(R.string.MIXPANEL_KEY));
	}
}
