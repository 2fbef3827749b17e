/*
 * Declares boolean checks for first and last names; ValidatorUtility implements both.
 */
package com.zenderio.mobile.android.tioclient.utilities.validation;

public interface NameValidator {

	public boolean validateFirstName(String firstName);
	public boolean validateLastName(String lastName);
}
