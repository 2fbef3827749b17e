/*
 * Declares parsing of server date strings into DateTime, with or without their offset as zone.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import org.joda.time.DateTime;

public interface DateTimeUtility {
	DateTime parseServerDateString(String serverDateString);
	DateTime parseServerDateStringWithTimeZone(String serverDateString);
}
