/*
 * Declares a single boolean phone-number check, which ValidatorUtility implements.
 */
package com.zenderio.mobile.android.tioclient.utilities.validation;

public interface PhoneValidator {
	public boolean validatePhone(String phone);

}
