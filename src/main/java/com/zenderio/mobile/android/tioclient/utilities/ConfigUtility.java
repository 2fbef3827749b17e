/*
 * Declares a single query: whether single biller mode is on.
 */
package com.zenderio.mobile.android.tioclient.utilities;

public interface ConfigUtility {
	boolean isSingleBillerMode();
}
