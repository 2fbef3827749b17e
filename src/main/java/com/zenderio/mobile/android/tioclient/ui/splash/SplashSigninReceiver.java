/*
 * Processes the sign-in result broadcast. On success it saves the username, clears the lockout
 * bookkeeping, and either requests the profile, with the migration program's id when there is one,
 * or opens the dashboard at once. On failure it counts consecutive authentication failures in the
 * activity's preferences; when the limit is reached it stores a lockout expiry and shows an alert
 * through QuickAlertCancelActivity.
 */
package com.zenderio.mobile.android.tioclient.ui.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;

import java.util.Calendar;

final class SplashSigninReceiver extends BroadcastReceiver {

  private final SplashActivity splashActivity;

  SplashSigninReceiver(final SplashActivity splashActivity) {
    this.splashActivity = splashActivity;
  }

  @SuppressWarnings("boxing")
  @Override
  public void onReceive(final Context context, final Intent intent) {
    if (splashActivity.handleAuthenticationError(intent)) {
      return;
    }

    if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
      splashActivity.saveUsername();
      // Both keys are removed so that the next failed attempt counts from zero.
      splashActivity.prefs.edit().remove("account_lockout_expiry").remove("total_authentication_failures").commit();
      // On the profile path the progress dialog stays up here, because returnSuccess, which hides
      // it, is not called in that branch.
      if (splashActivity.getProfile) {
        if (splashActivity.program != null) {
          ApiIntentServiceHelpers.getProfile(splashActivity, splashActivity.username, splashActivity.password, splashActivity.program.program_id);
        }
        else {
          ApiIntentServiceHelpers.getProfile(splashActivity, splashActivity.username, splashActivity.password, null);
        }
      }
      else {
        splashActivity.returnSuccess(null);
      }
    }
    else {
      splashActivity.hideProgressDialog();
      // A missing errorCode extra gives 0, which goes to TioApiResponseCode.fromValue like any
      // other code.
      final int errorCode = intent.getIntExtra("errorCode", 0);
      final TioApiResponseCode responseCode = TioApiResponseCode.fromValue(errorCode);
      if (responseCode == TioApiResponseCode.MYTIO_MemberAuthenticationFailed) {
        // With MAX_LOGIN_RETRIES set to 3, stored counts 0 and 1 become 1 and 2 and only show an
        // alert; at stored 2 the count becomes 3, which is not below 3, so the third consecutive
        // failure causes the lockout.
        int totalFailures = splashActivity.prefs.getInt("total_authentication_failures", 0);
        ++totalFailures;
        final SharedPreferences.Editor editor = splashActivity.prefs.edit();
        final int maxFailures = Integer.parseInt(splashActivity.maxLoginRetriesStr);
        if (totalFailures < maxFailures) {
          editor.putInt("total_authentication_failures", totalFailures).commit();
          splashActivity.QuickAlert(context.getString(R.string.login_failed), splashActivity.errorAuthenticationFailed);
        }
        else {
          // The count is reset at lockout, so counting starts again once the lockout is over.
          editor.remove("total_authentication_failures");
          // The expiry is the current time plus the lockout minutes, stored as epoch milliseconds;
          // 15 minutes, for example, adds 900000 ms.
          final int lockoutDurationMins = Integer.parseInt(splashActivity.accountLockoutDurationMinsStr);
          final Calendar currentCal = Calendar.getInstance();
          currentCal.add(Calendar.MINUTE, lockoutDurationMins);
          editor.putLong("account_lockout_expiry", currentCal.getTimeInMillis());
          editor.commit();
          TioAnalytics.instance.logEvent(splashActivity.getString(R.string.Flurry_USER_Lockout));
          splashActivity.QuickAlertCancelActivity(splashActivity.errorDialogTitle, splashActivity.errorAuthenticationFailuresExceeded);
        }
      }
      else if (responseCode == TioApiResponseCode.MYTIO_MemberSuspended) {
        splashActivity.QuickAlert(splashActivity.errorDialogTitle, splashActivity.errorAccountSuspended);
      }
      else {
        // For other codes the server's "message" extra is shown when present, otherwise the fixed
        // text "Unknown Error".
        splashActivity.QuickAlert(splashActivity.errorDialogTitle, intent.hasExtra("message") ? intent.getStringExtra("message") : "Unknown Error");
      }
    }
  }
}
