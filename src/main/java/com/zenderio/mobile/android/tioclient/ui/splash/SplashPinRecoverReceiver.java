package com.zenderio.mobile.android.tioclient.ui.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.library.R;

final class SplashPinRecoverReceiver extends BroadcastReceiver {

  private final SplashActivity addAccountActivity;

  SplashPinRecoverReceiver(final SplashActivity addAccountActivity) {
    this.addAccountActivity = addAccountActivity;
  }

  @SuppressWarnings("boxing")
@Override
  public void onReceive(final Context context, final Intent intent) {
    // An authentication error is fully handled by the activity and no PIN-recovery dialog is
    // shown.
    if (addAccountActivity.handleAuthenticationError(intent)) {
      return;
    }

    addAccountActivity.hideProgressDialog();
    // A missing success extra counts as success here, unlike sign-in where it defaults to failure.
    if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), true)) {
      addAccountActivity.QuickAlert(addAccountActivity.getString(R.string.recover_pin_button_label), addAccountActivity.getString(R.string.recover_pin_success));
    } else {
      addAccountActivity.QuickAlert(addAccountActivity.errorDialogTitle, addAccountActivity.getString(R.string.recover_pin_failure));
    }
  }
}
