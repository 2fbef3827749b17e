/*
 * Gathers the seven validator contracts in one lazily created shared object, so callers use one
 * instance for every field check. Most checks match the whole input against a pattern from
 * Patterns. The name and card checks test only length. The postal check reads a string resource to
 * pick the Canadian format, the US format, or either.
 */
package com.zenderio.mobile.android.tioclient.utilities.validation;

import android.text.TextUtils;
import android.util.Log;

import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.utilities.Patterns;

import java.util.Locale;

public class ValidatorUtility implements 
EmailValidator, 
NameValidator, 
PhoneValidator, 
PINValidator, 
PostalCodeValidator, 
SecurityAnswerValidator, 
CardValidator {
	
	
	private static ValidatorUtility instance = null;
	
	/**
	 * Constructor
	 */
	private ValidatorUtility() {
		
	}
	
	/**
	 * Singleton methodology
	 * @return the shared instance
	 */
	public static ValidatorUtility getInstance() {
		// The instance is built on the first call and reused after that; it holds no state.
		if(instance == null) {
			instance = new ValidatorUtility();
		}
		return instance;
	}

	@Override
	public boolean validateEmail(final String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	public boolean validatePostalCode(String postalCode) {
		Log.i("POSTAL CODE VALIDATION TYPE: ", "" + TioClientApplication.getInstance().getString(R.string.POSTAL_VALIDATION_TYPE));
		
		// Lowercasing makes this comparison ignore case, as equalsIgnoreCase does below; any value
		// other than ca or us falls to the last branch, which accepts either format.
		if(TioClientApplication.getInstance().getString(R.string.POSTAL_VALIDATION_TYPE).toLowerCase().equals("ca")) {
			// The code is uppercased with the Canadian locale first, so lowercase letters are not
			// rejected for case alone.
			return Patterns.NAFTA_POSTAL_CODE_PATTERN.matcher(postalCode.toUpperCase(Locale.CANADA)).matches();
		}
		else if (TioClientApplication.getInstance().getString(R.string.POSTAL_VALIDATION_TYPE).equalsIgnoreCase("us")) {
			return Patterns.US_ZIP_CODE.matcher(postalCode).matches();
		}
		else {
			return Patterns.US_ZIP_CODE.matcher(postalCode).matches() || Patterns.NAFTA_POSTAL_CODE_PATTERN.matcher(postalCode.toUpperCase()).matches();
		}
	}

	@Override
	public boolean validateSecurityAnswer(final String securityAnswer) {
		return Patterns.SECURITY_ANSWER.matcher(securityAnswer).matches();
	}

	@Override
	public boolean validatePIN(final String pin) {
		return Patterns.PIN.matcher(pin).matches();
	}

	@Override
	public boolean validatePhone(final String phone) {
		return Patterns.NORTH_AMERICAN_PHONE.matcher(phone).matches();
	}

	@Override
	public boolean validateFirstName(final String firstName) {
		// TextUtils.isEmpty covers null as well as empty, so null returns false; "Al" passes and
		// "A" fails.
		return !TextUtils.isEmpty(firstName) && firstName.length() >= 2;
	}

	@Override
	public boolean validateLastName(final String lastName) {
		return !TextUtils.isEmpty(lastName) && lastName.length() >= 2;
	}

	@Override
	public boolean validateCardNumberLength(final String card) {
		final int length = card.length();
		// Counts characters, not digits, and accepts 13 to 19 inclusive; a 16-digit number passes,
		// while spaces or dashes add to the count.
		return length >= 13 && length <= 19;
	}

}
