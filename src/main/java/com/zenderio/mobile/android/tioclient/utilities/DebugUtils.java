/*
 * Debug-logs long strings in 1000-character chunks by recursion, and only the last chunk is
 * wrapped in arrows.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import roboguice.util.Ln;

public class DebugUtils {
	public static void longDebug(String debugString){
		if(debugString.length() > 1000){
			Ln.d(debugString.substring(0, 1000));
			longDebug(debugString.substring(1000));
		}else{
			Ln.d("---->" + debugString + "<----");
		}
	}
	
}
