/*
 * Checked exception, with no message, that AuthenticationManager.retrieveAuthenticationToken
 * declares it may throw.
 */
package com.zenderio.mobile.android.tioclient.utilities;

public class InvalidAuthenticationTokenException extends Exception {

	private static final long serialVersionUID = 1L;

}
