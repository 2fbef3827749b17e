/*
 * Shows a bill payment's amount, fees, tax and total, and runs the payment through a bound
 * TransactionService. StartFinalizeBill stores the account, method and quote in static fields,
 * puts amount and fees in an intent, and hands that intent as a one-shot PendingIntent to
 * VerifyPinActivity. On creation the activity reads amount and fees, fills the summary views, and
 * starts and binds the service. Once the service connects, startTransaction begins the payment.
 * Each service state change arrives as a local broadcast and is mapped to a progress dialog, the
 * success page or the error page with an alert. From there the accept button or an alert's OK
 * either requests a new session or cancels.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.inject.Inject;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.broadcastreceiver.CreateSessionBroadcastReceiver;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.service.TransactionService;
import com.zenderio.mobile.android.tioclient.ui.VerifyPinActivity;
import com.zenderio.mobile.android.tioclient.ui.bills.finalize.NewSessionReceived;
import com.zenderio.mobile.android.tioclient.ui.bills.finalize.SignInCompleted;
import com.zenderio.mobile.android.tioclient.utilities.AlertDialogParcelable;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Activity shown after PIN verification that runs the bill payment through the
 * TransactionService and displays the amount, fees, total and the result of
 * the transaction.
 */
public class FinalizeBill extends ManagedAlertDialogActivity {

  /**
   * Bundle key that keeps the PIN across activity recreation, alongside the flipper page.
   */
  private static final String KEY_PIN = "KeyPin";
  /**
   * Request code of the PendingIntent built in StartFinalizeBill; with FLAG_CANCEL_CURRENT it
   * makes a new call replace an earlier pending launch.
   */
  public static final int REQUEST_CODE = 12103;

  private Button acceptButton;
  Toast mError;
  ViewFlipper mViewFlipper;
  LinearLayout mTaxSection;
  TextView fees_tv, amount_tv, total_tv;
  private ViewGroup extra_fee_row;
  NumberFormat currencyFormatter;
  /**
   * Both come from the launching intent in getDetailsFromIntent and must be non-null before
   * bindViews, which calls doubleValue and add on them.
   */
  BigDecimal amount, fees;

  private static final String KEY_FLIPPER_PAGE = "FlipperPage";
  /**
   * Indexes into the ViewFlipper's children; any other displayed child, such as 0, counts as still
   * waiting when the accept button is pressed.
   */
  private static final int PAGE_SUCCESS = 1;
  private static final int PAGE_ERROR = 2;

  /**
   * Static, so every instance shares them; StartFinalizeBill sets them before the PIN step, and a
   * later call replaces them for any instance still open.
   */
  private static BillPayAccount account;
  private static PaymentMethod method;
  private static TaxPaymentQuote quote;

  /**
   * Set only in onServiceConnected; until then updateStatusBasedOnServiceState returns without
   * changing the UI.
   */
  public TransactionService mService;
  TransactionServiceConnection mTransactionServiceConnection = new TransactionServiceConnection();

  public boolean sign_in_completed = false;
  public Intent mPaymentPreparedIntent = null;
  public String pin = null;
  boolean receipt_loaded = false;

  @Inject
  private AuthenticationManager authenticationManager;

  /**
   * This and the other local receivers are registered in onResume and unregistered in onPause, so
   * they only fire while the activity is in the foreground.
   */
  BroadcastReceiver mSignInCompleted = new SignInCompleted(this);

  CreateSessionBroadcastReceiver mNewSessionCompleted = new CreateSessionBroadcastReceiver(
      new NewSessionReceived(this));

  String initial_session;

  /**
   * Re-reads the service state on every "TransactionStateUpdated" broadcast instead of carrying
   * state in the intent.
   */
  BroadcastReceiver mTransactionServiceUpdated = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      updateStatusBasedOnServiceState();
    }
  };

  private final class TransactionServiceConnection implements
      ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The cast relies on the binder coming from the bindService call in startStateService.
      mService = ((TransactionService.LocalBinder) service).getService();
      // Updating first shows the current state; startTransaction then does nothing unless the
      // state is NotStarted, so reconnecting never starts a second payment.
      updateStatusBasedOnServiceState();
      startTransaction();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  }

  private void bindViews() {
    acceptButton = (Button) findViewById(R.id.accept);
    mViewFlipper = (ViewFlipper) findViewById(R.id.finalize_bill_view_flipper);
    fees_tv = (TextView) findViewById(R.id.fees);
    extra_fee_row = (ViewGroup) findViewById(R.id.extra_fee_row);
    mTaxSection = (LinearLayout) findViewById(R.id.TaxBlock);
    total_tv = (TextView) findViewById(R.id.total);
    amount_tv = (TextView) findViewById(R.id.payment_amount);

    amount_tv.setText(currencyFormatter.format(amount.doubleValue()));
    // Tax is summed as a float and added to a double, so the total is not exact BigDecimal
    // arithmetic: amount 20.00, fees 1.50 and tax 0.75 give 22.25.
    float tax = 0;
    if (quote != null)
      tax += quote.totalTax().floatValue();
    total_tv
        .setText(currencyFormatter.format(fees.add(amount).doubleValue() + tax));
    // A zero fee hides the whole fee row, which is the grandparent of the fee text view.
    if (fees.doubleValue() == 0)
      ((View) fees_tv.getParent().getParent()).setVisibility(View.GONE);
    fees_tv.setText(currencyFormatter.format(fees.doubleValue()));

    // With fee splitting on, the first split value replaces the fee text and the second, if
    // present, fills the extra fee row. A zero first value hides the fee row.
    if (TioClientApplication.getInstance().mFeeSplitter.isEnabled()) {
      extra_fee_row.setVisibility(View.VISIBLE);
      BigDecimal[] fee_values = TioClientApplication.getInstance().mFeeSplitter
          .getSplitValues(fees);
      // A zero first split value hides the fee row even when the total fee is non-zero.
      if (fee_values[0].doubleValue() == 0)
        ((View) fees_tv.getParent().getParent()).setVisibility(View.GONE);
      else
        fees_tv.setText(currencyFormatter.format(fee_values[0].doubleValue()));
      // The extra row is made visible above but keeps its layout text when the splitter returns a
      // single value.
      if (fee_values.length > 1) {
        ((TextView) findViewById(R.id.extra_fee_row_value))
            .setText(currencyFormatter.format(fee_values[1].doubleValue()));
      }
    } else {
      extra_fee_row.setVisibility(View.GONE);
    }
  }

  protected void updateStatusBasedOnServiceState() {
    if (mService == null)
      return;

    // NotStarted and Processing both show the blocking progress dialog; no case hides it except
    // switchToSuccess.
    switch (mService.currentTransactionState) {
    case Success:
      switchToSuccess();
      break;
    case ErrorWithPayment:
      // The boolean tells flipToError whether to use the payment-stage fallback message or the
      // general one.
      flipToError(mService.intentWithError, true);
      break;
    case ErrorWithBillPayAccount:
      flipToError(mService.intentWithError, false);
      break;
    case NotStarted:
      switchToWaiting();
      break;
    case Processing:
      switchToWaiting();
      break;
    }
  }

  private void switchToWaiting() {
    showBlockingProgressDialog(getString(R.string.please_wait_finalize_bill));
  }

  @SuppressLint("ShowToast")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before bindViews, which reads amount and fees; the currency formatter is also
    // created before bindViews for the same reason.
    getDetailsFromIntent();
    // startService plus bindService keeps the service running after this activity unbinds in
    // onDestroy, so a transaction outlives a recreated activity.
    startStateService();

    currencyFormatter = NumberFormat.getCurrencyInstance();
    setContentView(R.layout.bill_finalize);
    bindViews();

    // Created once and shown when accept is tapped while the waiting page is still displayed.
    mError = Toast.makeText(this, getString(R.string.important_processing),
        Toast.LENGTH_LONG);

    bindButtons();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unbindService(mTransactionServiceConnection);
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the flipper page so a recreated activity reopens on the same page.
    outState.putInt(KEY_FLIPPER_PAGE, mViewFlipper.getDisplayedChild());
    outState.putString(KEY_PIN, pin);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    mViewFlipper.setDisplayedChild(savedInstanceState.getInt(KEY_FLIPPER_PAGE));
    pin = savedInstanceState.getString(KEY_PIN);
  }

  @Override
  public void onResume() {
    super.onResume();

    LocalBroadcastManager.getInstance(this).registerReceiver(mSignInCompleted,
        new IntentFilter(ApiActionTask.SignIn.toString()));
    LocalBroadcastManager.getInstance(this).registerReceiver(
        mNewSessionCompleted,
        new IntentFilter(ApiActionTask.CreateSession.toString()));
    LocalBroadcastManager.getInstance(this).registerReceiver(
        mTransactionServiceUpdated,
        new IntentFilter("TransactionStateUpdated"));
    // Broadcasts sent while paused are missed, so the state is re-read on every resume.
    updateStatusBasedOnServiceState();
  }

  @Override
  public void onPause() {
    super.onPause();

    LocalBroadcastManager.getInstance(this).unregisterReceiver(mSignInCompleted);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(
        mNewSessionCompleted);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(
        mTransactionServiceUpdated);
  }

  /**
   * Bind button actions
   */
  private void bindButtons() {
    acceptButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Taps are ignored while the service is Processing.
        if (mService.currentTransactionState != TransactionService.TransactionState.Processing) {
          if (mViewFlipper.getDisplayedChild() == PAGE_SUCCESS) {
            grabNewSession();
          } else if (mViewFlipper.getDisplayedChild() == PAGE_ERROR) {
            setResult(RESULT_CANCELED);
            finish();
          } else {
            mError.show();
          }
        }
      }
    });
  }

  private void getDetailsFromIntent() {
    // Read back as Serializable because StartFinalizeBill put the BigDecimal values in directly.
    amount = (BigDecimal) getIntent().getSerializableExtra(
        ApiIntentExtraKey.Amount.toValue());
    fees = (BigDecimal) getIntent().getSerializableExtra(
        ApiIntentExtraKey.Fees.toValue());
  }

  public static void StartFinalizeBill(Activity activity,
      BillPayAccount account, PaymentMethod method, BigDecimal amount,
      BigDecimal fees, TaxPaymentQuote newQuote) {
    Intent intent = new Intent(activity, FinalizeBill.class);

    // Done before the intent is built, since the activity reads account, method and quote from
    // these statics rather than from the intent.
    setStaticExtras(account, method, newQuote);

    /* Amount and fees are passed through the intent. */
    intent.putExtra(ApiIntentExtraKey.Amount.toValue(), amount);
    intent.putExtra(ApiIntentExtraKey.Fees.toValue(), fees);

    // The wrapped intent can fire only once, and it is launched by VerifyPinActivity after the PIN
    // step rather than here.
    PendingIntent pintent = PendingIntent.getActivity(activity, REQUEST_CODE,
        intent, PendingIntent.FLAG_ONE_SHOT
            | PendingIntent.FLAG_CANCEL_CURRENT);
    VerifyPinActivity.VerifyPin(activity, pintent);
  }

  private static void setStaticExtras(BillPayAccount newAccount,
      PaymentMethod newMethod, TaxPaymentQuote newQuote) {
    account = newAccount;
    method = newMethod;
    quote = newQuote;
  }

  public void startTransaction() {
    // Only a NotStarted service starts a payment; prepareForNewTransaction is called first to
    // reset it.
    if (mService.currentTransactionState == TransactionService.TransactionState.NotStarted) {
      mService.prepareForNewTransaction();
      // The PIN arrives as an extra that VerifyPinActivity adds to the wrapped intent.
      pin = getIntent().getStringExtra(VerifyPinActivity.KEY_PIN);
      TransactionService.startTransaction(FinalizeBill.this, account, method,
          amount, fees, quote);
      updateStatusBasedOnServiceState();
    }
  }

  public void switchToSuccess() {
    hideProgressDialog();
    mViewFlipper.setDisplayedChild(PAGE_SUCCESS);
    // The success page is filled from the static account, and the tax block is filled only when a
    // quote was given.
    account.ApplyToViewGroup((ViewGroup) mViewFlipper.getChildAt(PAGE_SUCCESS));
    if (quote != null)
      quote.apply(mTaxSection);
    acceptButton.setEnabled(true);
    acceptButton.setVisibility(View.VISIBLE);
  }

  public void flipToError(Intent errorIntent, boolean paymentStage) {
    TioApiResponseCode errorCode;
    try {
      // A missing extra defaults to GEN_InvalidRequest, and any exception from fromValue maps to
      // the same code.
      errorCode = TioApiResponseCode
          .fromValue(errorIntent.getIntExtra(
              ApiIntentExtraKey.errorCode.toValue(),
              TioApiResponseCode.GEN_InvalidRequest.toValue()));
    } catch (Exception ex) {
      errorCode = TioApiResponseCode.GEN_InvalidRequest;
    }
    mViewFlipper.setDisplayedChild(PAGE_ERROR);

    // These specific codes take priority over paymentStage; only unmatched codes fall back to the
    // payment or general message.
    if (errorCode == TioApiResponseCode.BP_PaymentVelocityThresholdExceeded) {
      QuickAlertCancelActivity(getString(R.string.error_payment_title),
          getString(R.string.error_payment_velocity));
    } else if (errorCode == TioApiResponseCode.GEN_AuthenticationFailed) {
      createSessionExpiredAlertDialog();
    } else if (errorCode == TioApiResponseCode.BP_CustomerNotFound) {
      QuickAlertCancelActivity(getString(R.string.error_payment_title),
          getString(R.string.error_payment_blacklisted_account));
    } else if (errorCode == TioApiResponseCode.GEN_MultipleVendorPayments) {
      QuickAlertCancelActivity(getString(R.string.error_duplicate_payment),
          getString(R.string.error_duplicate_payment_message));
    } else if (paymentStage) {
      QuickAlertCancelActivity(
          getString(R.string.error_payment_dialog_title),
          getString(R.string.error_payment_transaction));
    } else {
      QuickAlertCancelActivity(getString(R.string.error_dialog_title),
          getString(R.string.error_transaction));
    }
    // Resets the service after the error is shown, so later broadcasts no longer report the error
    // state.
    mService.prepareForNewTransaction();
  }

  @Override
  public void onBackPressed() {
    // Back does nothing, so the activity closes only through finish calls in the button and alert
    // paths.
    return;
  }

  /**
   * The result of the session request comes back as a CreateSession broadcast to
   * mNewSessionCompleted while the new progress dialog is showing.
   */
  private void grabNewSession() {
    hideProgressDialog();
    ApiIntentServiceHelpers.createNewSession(this);
    showProgressDialog("Please Wait");
  }

  public void errorGrabbingSecondSession() {
    QuickAlertCancelActivity(getString(R.string.error_establish_session_title),
        getString(R.string.error_session_establish));
  }

  private void startStateService() {
    Intent serviceIntent = new Intent(this, TransactionService.class);
    startService(serviceIntent);
    bindService(serviceIntent, mTransactionServiceConnection,
        Context.BIND_AUTO_CREATE);
  }

  /**
   * Displays an alert dialog to the user with the title and message provided.
   * For the "Error Establishing Session" title the activity is finished
   * instead; otherwise the OK button requests a new session. Nothing is shown
   * if the session has already expired.
   * 
   * @param title
   *          - The title of the alert.
   * @param message
   *          - The message to display to the user.
   */
  @Override
  public void QuickAlertCancelActivity(String title, String message) {
    // sessionExpired is inherited; while it is true, no alert is built and nothing happens.
    if (!sessionExpired) {
      Log.i("QuickAlertCancelActivity", title + " " + message);
      // Set up alert dialog.
      if (mAlerts == null) {
        mAlerts = new AlertDialogParcelable();
      }
      mAlerts.reset();
      mAlerts.setIcon(android.R.drawable.ic_dialog_alert);
      mAlerts.setTitle(title);
      // An exact title match finishes the activity without showing the dialog; any other title
      // shows an alert whose OK starts a new session.
      if (title.equals("Error Establishing Session")) {
        mAlerts.setMessage(message);
        mAlerts.setCancelable(false);
        mAlerts.setPositiveButton("OK", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            setResult(RESULT_CANCELED);
          }
        });
        mAlerts.setCancelsActivity(true);
        try {
          finish();
        } catch (Exception ex) {
          Log.i("Error showing dialog", "Would have leaked, activity probably "
              + "is dead");
        }
      } else {
        mAlerts.setMessage(message);
        mAlerts.setCancelable(false);
        mAlerts.setPositiveButton("OK", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // OK requests a new session rather than closing the activity directly.
            grabNewSession();
          }
        });

        mAlerts.setCancelsActivity(true);
        try {
          mAlerts.show();
        } catch (Exception ex) {
          // This would have leaked the window, so the calling activity is
          // probably already dead
          Log.i("Error showing dialog", "Would have leaked, activity probably "
              + "is dead");
        }
      }
    }// end if sessionExpired
  }
}
