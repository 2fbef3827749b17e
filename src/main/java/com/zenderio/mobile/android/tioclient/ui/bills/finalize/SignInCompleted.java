/*
 * Receives the sign-in result for the bill-finalize screen. On success it marks sign-in done,
 * shuts down the transaction service, may prompt for an app rating, starts a payment history
 * request and returns to the dashboard; otherwise it uses the same error path as a failed second
 * session.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.finalize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.service.TransactionService;
import com.zenderio.mobile.android.tioclient.ui.RateTheApp;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;
import com.zenderio.mobile.android.tioclient.ui.bills.FinalizeBill;

public final class SignInCompleted extends BroadcastReceiver {

  private final FinalizeBill finalizeBill;

  public SignInCompleted(
      final FinalizeBill finalizeBill) {
    this.finalizeBill = finalizeBill;
  }

  @Override
  public void onReceive(
      final Context context,
      final Intent intent) {
    // A missing success extra counts as failure because the default is false.
    if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
      this.finalizeBill.sign_in_completed = true;

      TransactionService.shutdownService(context);

      // The rating prompt appears only when the transaction state reads Success, and that state is
      // read after shutdownService has been called.
      if (TransactionService.getInstance().currentTransactionState == TransactionService.TransactionState.Success) {
        RateTheApp.Start(this.finalizeBill  );
      }

      // Kick off a payment history query
      final Intent paymentHistoryIntent = new Intent(this.finalizeBill,
          ApiIntentService.class);
      // The action string must match what ApiIntentService dispatches on, here the
      // GetMemberPayments task name.
      paymentHistoryIntent.setAction(ApiActionTask.GetMemberPayments.toString());
      this.finalizeBill.startService(paymentHistoryIntent);

      // Return to the Dashboard
      this.finalizeBill.returnToTarget(TioClientDashboard.class.getName());
    } else {
      // A failed sign-in reuses the second-session error handler.
      this.finalizeBill.errorGrabbingSecondSession();
    }

  }
}
