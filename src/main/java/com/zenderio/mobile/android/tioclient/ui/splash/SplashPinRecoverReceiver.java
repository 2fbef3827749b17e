/*
 * Handles the result broadcast of a PIN recovery request. If the activity's authentication-error
 * check does not handle the intent, it hides the progress dialog that the recover-PIN button
 * showed and shows a success or failure alert.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.library.R;

final class SplashPinRecoverReceiver extends BroadcastReceiver {

  private final SplashActivity splashActivity;

  SplashPinRecoverReceiver(final SplashActivity splashActivity) {
    this.splashActivity = splashActivity;
  }

  @SuppressWarnings("boxing")
@Override
  public void onReceive(final Context context, final Intent intent) {
    if (splashActivity.handleAuthenticationError(intent)) {
      return;
    }

    splashActivity.hideProgressDialog();
    // isSuccess defaults to true here, so a broadcast without that extra shows the success
    // message.
    if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), true)) {
      splashActivity.QuickAlert(splashActivity.getString(R.string.recover_pin_button_label), splashActivity.getString(R.string.recover_pin_success));
    } else {
      splashActivity.QuickAlert(splashActivity.errorDialogTitle, splashActivity.getString(R.string.recover_pin_failure));
    }
  }
}
