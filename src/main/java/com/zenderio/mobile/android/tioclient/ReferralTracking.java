/*
 * Logs the "referrer" extra of a received broadcast as an analytics event, printing and swallowing
 * any exception so it does not escape onReceive.
 */
package com.zenderio.mobile.android.tioclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melritor.analytics.TioAnalytics;

public class ReferralTracking extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		     TioAnalytics.instance.logEvent("Referrer: " + intent.getStringExtra("referrer"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
