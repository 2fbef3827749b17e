/*
 * Declares one boolean check on a card number string, implemented by ValidatorUtility.
 */
package com.zenderio.mobile.android.tioclient.utilities.validation;

public interface CardValidator {
	public boolean validateCardNumberLength(final String card);
}
