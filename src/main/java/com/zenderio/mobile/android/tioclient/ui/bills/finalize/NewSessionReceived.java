/*
 * Handles the outcome of a broadcast for the bill-finalize screen through the FinalizeBill passed
 * to the constructor: on success it signs in again and stops that screen's service, and on failure
 * it hands off to the screen's error handler.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.finalize;

import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.broadcastreceiver.BroadcastReceiverDelegate;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.bills.FinalizeBill;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

public final class NewSessionReceived implements BroadcastReceiverDelegate {

  private final FinalizeBill finalizeBill;

  public NewSessionReceived(
      final FinalizeBill finalizeBill) {
    this.finalizeBill = finalizeBill;
  }

  @Override
  public void onReceiveInit(
      final Context context,final Intent intent) {

  }

  @Override
  public void onSuccess(
      final Context context,final Intent intent) {
    // Signs in with the current user's identifier and the PIN held by the bill screen.
    ApiIntentServiceHelpers.signIn(this.finalizeBill, CurrentUserManager.getInstance().getIdentifier(), this.finalizeBill.pin, null);
    // The service stop is requested right after the sign-in call is issued.
    this.finalizeBill.mService.stopSelf();
  }

  @Override
  public void onFailure(
      final Context context,final Intent intent) {
    this.finalizeBill.errorGrabbingSecondSession();
  }
}
