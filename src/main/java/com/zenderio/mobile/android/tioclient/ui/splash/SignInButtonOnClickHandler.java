/*
 * Handles a tap on the SplashActivity sign-in button, reading and writing that activity's fields
 * directly. It resets the session, hides the keyboard and refuses to continue while a stored
 * lockout time lies in the future. It then validates the username and PIN, and only when both pass
 * does it start either identifier verification or sign-in.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import android.view.View;

import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.utilities.validation.ValidatorUtility;

final class SignInButtonOnClickHandler implements View.OnClickListener {

	private final SplashActivity splashActivity;
	
	SignInButtonOnClickHandler(final SplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}
	
	@Override
	public void onClick(final View v) {
		// clear session out before signing in
		splashActivity.createNewSession();

		splashActivity.inputMethodManager.hideSoftInputFromWindow(splashActivity.usernameField.getWindowToken(), 0);
		// see if the locked out account timer is enabled
		final long accountLockoutExpiry = splashActivity.prefs.getLong("account_lockout_expiry", -1L);
		if (System.currentTimeMillis() < accountLockoutExpiry) {
			// Account locked out
			splashActivity.QuickAlert(splashActivity.errorDialogTitle,
					String.format(splashActivity.errorAccountLockedOut, splashActivity.accountLockoutDurationMinsStr));
		} 
		else{
			// account is not locked out. proceed to process sign in
			final String providedUsername = splashActivity.usernameField.getText().toString();
			final String pin = splashActivity.pinField.getText().toString();
			boolean isContainErrors = false;
			// A username passes if it is either a valid email or a valid phone number.
			if (!splashActivity.emailValidator.validateEmail(providedUsername)
					&& !ValidatorUtility.getInstance().validatePhone(providedUsername)) {
				splashActivity.usernameField.setError(splashActivity.invalidUsernameError);
				splashActivity.usernameField.requestFocus();
				isContainErrors = true;
			}
			// Both checks always run, so every error is shown at once. When both fail, the PIN
			// field ends up with focus because it requests focus last.
			if (!splashActivity.pinValidator.validatePIN(pin)) {
				splashActivity.pinField.setError(splashActivity.invalidPINError);
				splashActivity.pinField.requestFocus();
				isContainErrors = true;
			}

			if (!isContainErrors) {
				splashActivity.showProgressDialog(splashActivity.signinProgressText);
				// Keep the entered credentials
				splashActivity.username = providedUsername;
				splashActivity.password = pin;

				if (splashActivity.isVerifyIdentifierRequired) {
					// proceed to process VERIFY IDENTIFIER EXISTS
					ApiIntentServiceHelpers.verifyIdentifierExists(splashActivity, providedUsername);
				} else{
					// identifier verification not required; sign in directly
					ApiIntentServiceHelpers.signIn(splashActivity, providedUsername, splashActivity.password,
							splashActivity.program);
				}
			}
		}

	
	}
}
