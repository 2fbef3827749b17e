/*
 * Reacts to the broadcast that says whether a sign-in identifier exists, and chooses what the
 * splash screen does next: sign in, start an account migration, or show an error. The activity
 * gets the first chance to handle an authentication error. Only when it does not handle one are
 * the success and existence flags read. Every flag defaults to false, so a missing extra counts as
 * failure or absence. Username, password, program and the input fields are read straight off the
 * activity rather than from the intent.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.createaccount.CreateAccount;
import com.zenderio.mobile.android.tioclient.ui.migrateAccount.AlternatePrograms;

import java.util.ArrayList;

final class SplashVerifyIdentifierExistsReceiver extends BroadcastReceiver
{
	/**
	 * The owning activity, whose fields, alerts and progress dialog every branch below uses.
	 */
	private final SplashActivity splashActivity;

	SplashVerifyIdentifierExistsReceiver(SplashActivity splashActivity)
	{
		this.splashActivity = splashActivity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Handles tokenError
		if (!splashActivity.handleAuthenticationError(intent))
		{
			boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);

			if (isSuccess)
			{
				boolean isIdentifierExist = intent.getBooleanExtra(ApiIntentExtraKey.isIdentifierExists.toValue(), false);

				if (isIdentifierExist)
				{
					// Identifier found, so sign-in goes ahead with the stored credentials. Unlike
					// every other branch, this one leaves the progress dialog showing.
					ApiIntentServiceHelpers.signIn(splashActivity, splashActivity.username, splashActivity.password, splashActivity.program);

				}
				else
				{
					boolean hasAlternateAccount = intent.getBooleanExtra(ApiIntentExtraKey.hasAlternateAccount.toValue(), false);

					if (hasAlternateAccount)
					{
						ArrayList<AlternatePrograms> alternatePrograms = intent.getParcelableArrayListExtra(ApiIntentExtraKey.OtherAccounts.toValue());

						splashActivity.saveUsername();

						// Only the first alternate program decides the outcome. An auto-enroll
						// program gets an alert pointing the user to Create Account. Any other
						// program starts a migration with the typed username and PIN.
						if (CreateAccount.isAutoEnroll(alternatePrograms.get(0)))
							splashActivity.QuickAlert("Error", "This account has not been set up, please use this phone number in Create Account to create your Multi Biller account");
						else
							CreateAccount.StartMigrationWithCredentials(splashActivity, splashActivity.usernameField.getText().toString(),
									splashActivity.pinField.getText().toString(), alternatePrograms.get(0));

						// Hides the dialog after either outcome above. The username has already
						// been saved by this point.
						splashActivity.hideProgressDialog();
					}
					else
					{
						splashActivity.hideProgressDialog();
						splashActivity.QuickAlert(splashActivity.errorDialogTitle, splashActivity.errorAccountNotExist);
					}
				}
			}
			else
			{
				splashActivity.hideProgressDialog();
				// On failure, the intent's "message" extra becomes the alert body.
				splashActivity.QuickAlert(splashActivity.errorDialogTitle, intent.getStringExtra("message"));
			}
		}
	}
}
