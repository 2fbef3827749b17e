/*
 * Handles clicks on the recover-PIN button: after an analytics event, a valid email in the
 * username field shows a progress dialog and sends a password request for that address, while an
 * invalid one only shows an alert. The result comes back to SplashPinRecoverReceiver, which hides
 * the dialog.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import android.view.View;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;

final class SplashRecoverPINButtonClickHandler implements View.OnClickListener {

  private final SplashActivity splashActivity;

  SplashRecoverPINButtonClickHandler(final SplashActivity splashActivity) {
    this.splashActivity = splashActivity;
  }

  @Override
  public void onClick(final View view) {
    TioAnalytics.instance.logEvent(view.getContext().getString(R.string.Flurry_USER_RecoverPIN));
    // The username field serves as the email address, so the same text is both checked here and
    // sent in the request.
    if(splashActivity.emailValidator.validateEmail(splashActivity.usernameField.getText().toString())){
      splashActivity.showProgressDialog("Please Wait..");
      ApiIntentServiceHelpers.passwordRequest(splashActivity, splashActivity.usernameField.getText().toString());
    }
    else{
      // TODO: Need to migrate these values into localized strings
      splashActivity.QuickAlert("Recover Passcode", splashActivity.getString(R.string.error_invalid_email));
    }   
  }
}
