/*
 * Reports the network as available only when the connectivity service has an active network that
 * is connected; with no active network the answer is false.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers NetworkUtility from the active network of the ConnectivityManager.
 */
public class NetworkUtilityImpl implements NetworkUtility {
	@Override
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
