/*
 * Static accessors that read build-time string resources through the application singleton. Each
 * boolean is true only on an exact, case-sensitive match, unlike the trimmed, case-insensitive
 * checks in TioClientApplication.
 */
package com.zenderio.mobile.android.tioclient;

import com.zenderio.mobile.android.tioclient.library.R;

public class SettingsHelper
{
	public static boolean isReversedBalance()
	{
		String setting = TioClientApplication.getInstance().getString(R.string.REVERSE_BALANCE_FORMATTING);
		return setting.equals("true");
	}
	
	public static String getDateFormat()
	{
		return TioClientApplication.getInstance().getString(R.string.DATE_FORMAT);
	}

    public static boolean usesMetric()
    {
        String setting = TioClientApplication.getInstance().getString(R.string.DISTANCE_UNITS);
        // Any value other than exactly "metric", including "Metric" or one with spaces, means
        // non-metric units.
        return setting.equals("metric");
    }
    
    public static boolean refreshServiceBlocksProgress()
    {
        String setting = TioClientApplication.getInstance().getString(R.string.REFRESH_SERVICE_BLOCKS_PROGRESS);
        return setting.equals("true");
    }

    public static boolean forceFullPayment()
    {
        String setting = TioClientApplication.getInstance().getString(R.string.FORCE_FULL_PAYMENT);
        return setting.equals("true");
    }
}
