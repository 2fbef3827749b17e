/*
 * Declares how a session id and an authentication token with its expiry are saved, read, refreshed
 * and cleared, and how session expiry is checked.
 */
package com.zenderio.mobile.android.tioclient.utilities;

public interface AuthenticationManager {

	String retrieveAuthenticationToken() throws InvalidAuthenticationTokenException;
	String retrieveSessionId();

	void clear();

	void saveSessionId(String sessionId);

	void saveAuthenticationToken(String authenticationToken, long tokenExpiryMillis, long serverTime);

	void updateExpiry(long tokenExpiryMillis, long serverTime);

	boolean isSessionExpired();
}
