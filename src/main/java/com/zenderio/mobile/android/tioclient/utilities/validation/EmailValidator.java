package com.zenderio.mobile.android.tioclient.utilities.validation;

/**
 * Contract for checking an email address; ValidatorUtility answers it by pattern match.
 */
public interface EmailValidator {

	/**
	 * Validates an email address
	 * @param email an email address
	 * @return true if the email address is valid
	 */
	public boolean validateEmail(String email);
}
