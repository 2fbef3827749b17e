/*
 * Receives the broadcast sent when the profile request finishes and passes the outcome to the
 * SplashActivity it was built with.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.library.R;

final class GetProfileCompleted extends BroadcastReceiver {
	
	private final SplashActivity mSplashActivity;
	
	GetProfileCompleted(final SplashActivity splashActivity) {
		this.mSplashActivity = splashActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Authentication errors go to the activity first, and when it reports one, nothing else is
		// done.
		final boolean isAuthenticationError = this.mSplashActivity.handleAuthenticationError(intent);
		if (!isAuthenticationError) {
			// A missing isSuccess extra reads as false, which shows the error alert.
			final boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
			if (isSuccess) {
				this.mSplashActivity.returnSuccess(intent);
			} else {
				this.mSplashActivity.QuickAlertCancelActivity(this.mSplashActivity.getString(R.string.migrate_label),
						this.mSplashActivity.getString(R.string.error_recovering_account_details));
			}
		}
	}
}
