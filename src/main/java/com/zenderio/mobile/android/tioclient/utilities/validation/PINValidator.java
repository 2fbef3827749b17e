/*
 * Declares a single boolean PIN check, which ValidatorUtility implements.
 */
package com.zenderio.mobile.android.tioclient.utilities.validation;

public interface PINValidator {
	
	public boolean validatePIN(String pin);

}
