/*
 * Coachmarks are enabled only when their gate string resource equals "enabled", ignoring case.
 */
package com.zenderio.mobile.android.tioclient;

import com.zenderio.mobile.android.tioclient.library.R;

public class FeatureGates
{
	public static boolean AreCoachmarksEnabled()
	{
		return TioClientApplication.getInstance().getString(R.string.feature_gate_coachmarks).equalsIgnoreCase("enabled");
	}
}
