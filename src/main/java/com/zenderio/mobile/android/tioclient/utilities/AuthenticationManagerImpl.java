package com.zenderio.mobile.android.tioclient.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;

import org.joda.time.DateTime;

/**
 * Manager to keep track of the user session ID and authentication token. The authentication token is retrieved here as it is also the thing that reflects if the user is logged 
 * in or not
 */
public class AuthenticationManagerImpl implements AuthenticationManager {

	private static final String AUTHENTICATION_TOKEN_EXPIRY_MILLIS = "authentication_token_expiry_millis";
	private static final String AUTHENTICATION_TOKEN = "authentication_token";
	private static final String SESSION_ID = "session_id";
	private static AuthenticationManager self = null;

	private SharedPreferences prefs = null;

	private AuthenticationManagerImpl(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The first caller's context is kept for the life of the process; later contexts are ignored.
	 */
	public static AuthenticationManager getInstance(Context context) {
		if (self == null) {
			self = new AuthenticationManagerImpl(context);
		}

		return self;
	}

	@Override public String retrieveSessionId() {
		return this.prefs.getString(SESSION_ID, null);
	}

	@Override public String retrieveAuthenticationToken() throws InvalidAuthenticationTokenException {
		// With no saved expiry the default of -1 is always in the past, so the token is rejected.
		long authenticationTokenExpiryMillis = this.prefs.getLong(AUTHENTICATION_TOKEN_EXPIRY_MILLIS, -1);
		DateTime expiryTime = new DateTime(authenticationTokenExpiryMillis);
		Log.i("-=-=--=-=-=-= Retrieving authentication token", "" + expiryTime.toString());
		String authenticationToken = this.prefs.getString(AUTHENTICATION_TOKEN, null);
		if (authenticationTokenExpiryMillis <= System.currentTimeMillis() || TextUtils.isEmpty(authenticationToken)) {
			throw new InvalidAuthenticationTokenException();
		} else {
			return authenticationToken;
		}
	}

	@Override public void saveSessionId(String sessionId) {
		this.prefs.edit()
			.putString(SESSION_ID, sessionId)
			.commit();
	}

	@Override public void saveAuthenticationToken(String authenticationToken, long tokenExpiryMillis, long serverTime) {
		// Store the expiry relative to local time so inactivity timeouts can be detected
		long offset = tokenExpiryMillis - serverTime;
		TioClientApplication.getInstance()
			.setSessionExpiryTime(offset);
		this.prefs.edit()
			.putString(AUTHENTICATION_TOKEN, authenticationToken)
			.putLong(AUTHENTICATION_TOKEN_EXPIRY_MILLIS, new DateTime().plus(offset).getMillis())
			.commit();
	}

	@Override public void clear() {
		this.prefs.edit()
			.remove(SESSION_ID)
			.remove(AUTHENTICATION_TOKEN)
			.remove(AUTHENTICATION_TOKEN_EXPIRY_MILLIS)
			.commit();
		TioClientApplication
			.getInstance()
			.clearSessionHandlers();
		// A new session is requested right after clearing, so callers should not expect the
		// session id to stay empty.
		ApiIntentServiceHelpers.createNewSession(TioClientApplication
			.getInstance());
	}

	@Override public void updateExpiry(long tokenExpiryMillis, long serverTime) {
		// intentionally don't reset session expiry if no session is available
		if (this.hasActiveSession()) {
			// Tell the application we want to be notified of session timeouts
			long offset = tokenExpiryMillis - serverTime;
			TioClientApplication
				.getInstance()
				.setSessionExpiryTime(offset);
			// Save the expiry time
			this.prefs.edit()
				.putLong(AUTHENTICATION_TOKEN_EXPIRY_MILLIS, new DateTime().plus(offset).getMillis())
				.commit();
		}
	}

	private boolean hasActiveSession() {
		return this.prefs.getString(SESSION_ID, null) != null;
	}
	@Override public boolean isSessionExpired() {
		// With no saved expiry the default of -1 makes this report expired.
		Long expiryMillis = this.prefs.getLong(AUTHENTICATION_TOKEN_EXPIRY_MILLIS, -1);
		Log.i("AuthenticationManager","Token_Expiry: " + expiryMillis);
		return expiryMillis < new DateTime().getMillis();
	}

}
