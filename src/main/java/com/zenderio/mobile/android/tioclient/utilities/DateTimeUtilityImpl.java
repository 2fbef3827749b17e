/*
 * Parses server dates shaped like "/Date(millis±hhmm)/", taking the digits after '(' as epoch
 * millis. The zone-aware variant also turns the trailing offset into the zone. Any exception in it
 * falls back to the plain parse.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeUtilityImpl implements DateTimeUtility {
	@Override
	public DateTime parseServerDateStringWithTimeZone(String serverDateString) {
		DateTime time;
		try {
			int dateTimeMillisIndexStart = serverDateString.indexOf("(") + 1;
			// The last '-' or '+' is taken as the start of the offset.
			int dateTimeMillisIndexEnd = Math.max(serverDateString.lastIndexOf("-"), serverDateString.lastIndexOf("+"));
			String dateTimeMillis = serverDateString.substring(dateTimeMillisIndexStart, dateTimeMillisIndexEnd);


			int sampleASPDateLength=serverDateString.length();
			// Positions are fixed from the end, assuming a "±hhmm)/" tail. For
			// "/Date(1330000000000-0500)/" (length 26), hours are chars 19–21, "-05", and minutes
			// are chars 22–23, "00".
			String timezoneHours = serverDateString.substring(sampleASPDateLength-7,sampleASPDateLength-4);
			String timezoneMinutes  = serverDateString.substring(sampleASPDateLength-4,sampleASPDateLength-2);
			DateTimeZone dtz= DateTimeZone.forOffsetHoursMinutes(  Integer.parseInt(timezoneHours) , Integer.parseInt(timezoneMinutes));


			// The zone does not move the instant; it only sets the zone that field values are read
			// in.
			time = new DateTime( Long.parseLong(dateTimeMillis), dtz);

		} catch(Exception e) {
			// Fall back to parsing without a time zone
			time = parseServerDateString(serverDateString);
		}
		return time;
	}

	@Override
	public DateTime parseServerDateString(String serverDateString) {
		int dateTimeMillisIndexStart = serverDateString.indexOf("(") + 1;
		int dateTimeMillisIndexEnd = serverDateString.lastIndexOf(")");
		// A time-zone offset after the millis ("-0500", "+0100") is left out; the millis are UTC.
		int offsetIndexStart = Math.max(serverDateString.lastIndexOf("-"), serverDateString.lastIndexOf("+"));
		if (offsetIndexStart > dateTimeMillisIndexStart) {
			dateTimeMillisIndexEnd = offsetIndexStart;
		}
		return new DateTime(Long.valueOf(serverDateString.substring(dateTimeMillisIndexStart, dateTimeMillisIndexEnd)));
	}
}
