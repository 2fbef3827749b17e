/*
 * Declares a postal-code check; ValidatorUtility picks the format from a string resource.
 */
package com.zenderio.mobile.android.tioclient.utilities.validation;

public interface PostalCodeValidator {
	public boolean validatePostalCode(String postalCode);
}
