package com.zenderio.mobile.android.tioclient.utilities;

import java.util.regex.Pattern;

/**
 * Input formats checked by ValidatorUtility and the forms; callers use matches(), so each pattern
 * must cover the whole input.
 */
public class Patterns {
	/**
	 * This is Android's own e-mail pattern, named in full because this class is also called
	 * Patterns. Like the others, it is used with matches(), so the whole address must fit it.
	 */
	public static final Pattern EMAIL_ADDRESS = android.util.Patterns.EMAIL_ADDRESS;

	/**
	 * Canadian postal code such as "K1A 0B1", the space optional; input is upper-cased first.
	 */
	public static final Pattern NAFTA_POSTAL_CODE_PATTERN = Pattern.compile("[ABCEGHJ-NPRSTVXY][0-9][ABCEGHJ-NPRSTV-Z] ?[0-9][ABCEGHJ-NPRSTV-Z][0-9]");

	/**
	 * Five digits, optionally followed by "-" and four more.
	 */
	public static final Pattern US_ZIP_CODE = Pattern.compile("[0-9]{5}(?:-[0-9]{4})?");

	/**
	 * Ten-digit number with an optional leading 1 and optional brackets, spaces, dots or dashes.
	 * Exactly three groups: area code, exchange and line, which callers join into digits only.
	 */
	public static final Pattern NORTH_AMERICAN_PHONE = Pattern.compile("(?:\\+?1[-. ]?)?\\(?([0-9]{3})\\)?[-. ]?([0-9]{3})[-. ]?([0-9]{4})");

	/**
	 * Four digits.
	 */
	public static final Pattern PIN = Pattern.compile("[0-9]{4}");

	/**
	 * Any answer holding at least one character that is not white space.
	 */
	public static final Pattern SECURITY_ANSWER = Pattern.compile(".*\\S.*");
}
