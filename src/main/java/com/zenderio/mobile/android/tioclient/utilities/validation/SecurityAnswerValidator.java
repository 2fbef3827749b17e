/*
 * Declares a single boolean security-answer check, which ValidatorUtility implements.
 */
package com.zenderio.mobile.android.tioclient.utilities.validation;

public interface SecurityAnswerValidator {
	public boolean validateSecurityAnswer(String securityAnswer);

}
