/*
 * Declares a single check: whether a network is available, given a Context.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import android.content.Context;

public interface NetworkUtility {
	boolean isNetworkAvailable(Context context);
}
