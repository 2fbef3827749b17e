/*
 * Static helpers that hold no state. Each call fetches the default shared preferences again from
 * the context it is given.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;

/**
 * Reads and clears the session id kept in the default shared preferences.
 *
 */
@Deprecated
// callers should transition to the AuthenticationManager instead
public class SessionHelper {

	/**
	 * The preference key is the SessionId intent extra key's string value.
	 */
	public static final String KEY_SESSION_ID = ApiIntentExtraKey.SessionId.toValue();

	public static String getSessionId(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getString(KEY_SESSION_ID, null);
	}

	public static void clear(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// commit writes synchronously before indexed payment data is cleared. The application
		// context must be an Application, or the cast throws ClassCastException.
		prefs.edit().remove(KEY_SESSION_ID).commit();
		IndexedPaymentManager.getInstance((Application) ctx.getApplicationContext()).clear();
	}

}
