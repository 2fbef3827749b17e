/*
 * Handles the outcome of a create-session request for the splash screen. A success carries out a
 * flagged sign-in, if there is one. A failure shows either a dialog that leads to the app's store
 * listing, for an invalid application version, or a session error through
 * QuickAlertCancelActivity.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.broadcastreceiver.BroadcastReceiverDelegate;

final class SplashScreenCreateSessionDelegate implements BroadcastReceiverDelegate {

  private final SplashActivity splashActivity;

  SplashScreenCreateSessionDelegate(final SplashActivity splashActivity) {
    this.splashActivity = splashActivity;
  }

  @Override
  public void onSuccess(final Context context, final Intent intent) {
    // The flag is cleared right after the click, so only the first successful session after
    // jumpToSignInFor starts a sign-in.
    if(SplashActivity.FlaggedSignIntoAccount != null){
      splashActivity.addAccountSigninButton.performClick();
      SplashActivity.FlaggedSignIntoAccount = null;
    }
  }

  @Override
  public void onReceiveInit(Context ctx, Intent intent){
  };

  @Override
  public void onFailure(final Context context, final Intent intent) {
    AlertDialog.Builder builder = new AlertDialog.Builder(splashActivity);
    builder.setIcon(splashActivity.alertDialogIcon);
    // A broadcast without an errorCode extra maps to GEN_InvalidRequest and so takes the generic
    // error branch.
    final TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_InvalidRequest.toValue()));
    if (responseCode == TioApiResponseCode.GEN_InvalidApplicationVersion) {
      builder.setTitle(splashActivity.errorInvalidApplicationVersionTitle)
      .setMessage(splashActivity.errorInvalidApplicationVersionText)
      .setCancelable(false)
      .setPositiveButton(splashActivity.errorInvalidApplicationVersionAction, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          final String marketUrl = "market://details?id=" + splashActivity.getApplicationContext().getPackageName();
          final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
          splashActivity.startActivity(marketIntent);
        }
      });
      builder.show();
    }
    else {
      // Any other response code shows the session-establish error.
      splashActivity.QuickAlertCancelActivity(splashActivity.errorCreateSessionTitle, splashActivity.sessionEstablishError);
    }
  }
}
