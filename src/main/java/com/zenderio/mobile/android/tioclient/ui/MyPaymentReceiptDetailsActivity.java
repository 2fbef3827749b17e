/*
 * Shows the receipt for one bill payment, chosen by session id, and lets the user have that
 * receipt emailed. onCreate binds the views, reads the payment list from the application and the
 * session id from the launching intent, then fills every field through assignData. assignData
 * finds the vendor payment for that session and the source payment linked to it. A CacheService
 * binding may later replace the account number with one from the cached bill pay accounts. The
 * email button starts ApiIntentService, and the result returns as a local broadcast to
 * sendTransactionReceiptReceiver, which is registered only between onResume and onPause.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.MemberPayment;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.ui.views.FinancialIconView;
import com.zenderio.mobile.android.tioclient.utilities.CurrentUserManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * Displays the payment receipt for a bill payment.
 * 
 */
public class MyPaymentReceiptDetailsActivity extends ManagedAlertDialogActivity
{
  /**
   * Display fields bound once in bindViews; assignData fills them, and onServiceConnected may
   * later overwrite accountnum.
   */
  private TextView              date, total_paid_1, total_paid_2, amount_applied, fee_applied, last_4_digits,
      transaction_id, vendor, bill_nickname, accountnum, sourceNickname, PaymentStatus;
  private FinancialIconView icon;

  /**
   * Set only in onServiceConnected, so it stays null until the service connects.
   */
  private CacheService          mCacheService;

  /**
   * Payments shared through the application object; getVendorPayment searches them by session id.
   */
  private List<MemberPayment>   mPayments;

  private Button                emailReceiptButton;

  /**
   * Session id of this receipt, read from the launching intent; it selects the payment, is shown
   * as the transaction id and is sent with the email request.
   */
  String                        receiptSessionId;

  /**
   * These message strings are read once in onCreate and then used by the broadcast receiver.
   */
  private String                emailPaymentReceiptError;
  private String                errorDialogTitle;
  private String                emailPaymentReceiptSuccess;

  /**
   * Injected; supplies the identifier sent as the email extra when the receipt is emailed.
   */
  @Inject
  private CurrentUserManager    currentUserManager;

  /**
   * assignData makes this row visible only when the fee splitter returns a second value.
   */
  private ViewGroup             extra_fee_row;
  private TextView              extra_fee_row_value;

  /**
   * Kept so onPause can cancel a success toast that is still showing.
   */
  private Toast                 sendTransactionReceiptSuccessToast;

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    TioAnalytics.instance.logEvent(getString(R.string.Flurry_HISTORY_ViewTransaction));
    setContentView(R.layout.payment_receipt_details);
    bindViews();

    // Must be set before assignData, which searches this list through getVendorPayment.
    mPayments = TioClientApplication.getInstance().getMemberPayments();

    emailReceiptButton = (Button) findViewById(R.id.emailReceiptButton);

    // Must be read before assignData, because presentSession and getVendorPayment both use it.
    receiptSessionId = getIntent().getStringExtra(ApiIntentExtraKey.SessionId.toValue());

    emailPaymentReceiptError = getString(R.string.error_email_payment_receipt);
    errorDialogTitle = getString(R.string.error_dialog_title);
    emailPaymentReceiptSuccess = getString(R.string.email_payment_receipt_success);

    emailReceiptButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        // Builds a request for ApiIntentService carrying the user identifier and this receipt's
        // session id; the answer comes back as a local broadcast with the same action.
        final Intent intent = new Intent(MyPaymentReceiptDetailsActivity.this, ApiIntentService.class);
        intent.setAction(ApiActionTask.SendTransactionReceipt.toString());

        intent.putExtra(ApiIntentExtraKey.email.toValue(), currentUserManager.getIdentifier());
        intent.putExtra(ApiIntentExtraKey.SessionId.toValue(), receiptSessionId);

        // The progress dialog stays up until sendTransactionReceiptReceiver hides it.
        showProgressDialog(getString(R.string.progress_emailing_payment_receipt));
        startService(intent);
      }
    });

    final Intent cacheServiceIntent = new Intent(this, CacheService.class);
    // Flag 0 leaves out BIND_AUTO_CREATE, so the connection only comes up if CacheService already
    // exists; otherwise the account number from the payment record stays on screen.
    bindService(cacheServiceIntent, mCacheServiceConnection, 0);

    // Runs after bindService, so when onServiceConnected fires it overwrites the account number
    // that assignData writes here.
    assignData();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Releases the binding made in onCreate.
    unbindService(mCacheServiceConnection);
  }

  ServiceConnection mCacheServiceConnection = new ServiceConnection()
                                            {
                                              @Override
                                              public void onServiceConnected(final ComponentName name,
                                                                             final IBinder service)
                                              {
                                                // This sets the cacheService accessor field to the service object
                                                // we get back every time this fires, e.g. after screen rotation.
                                                mCacheService = ((CacheService.LocalBinder)service).getService();

                                                // With no cached accounts, the account number from
                                                // the payment record is left as it is.
                                                if (mCacheService.billPayAccounts != null)
                                                {
                                                  final String indexed_account;
                                                  indexed_account = getVendorPayment().getIndexedAccount();

                                                  if (!TextUtils.isEmpty(indexed_account))
                                                  {
                                                    // Each account whose indexed id matches sets the
                                                    // text, so if several match, the last one wins.
                                                    for (final BillPayAccount bpa : mCacheService.billPayAccounts)
                                                    {
                                                      if (bpa.getIndexedAccountId().equals(indexed_account))
                                                      {
                                                        accountnum.setText(bpa.getAccountNumber());
                                                      }
                                                    }
                                                  }
                                                }
                                              }

                                              @Override
                                              public void onServiceDisconnected(final ComponentName name)
                                              {
                                                // Nothing to do for us.
                                              }
                                            };

  /**
   * Caches the view references; it must run after setContentView and before assignData writes to
   * them.
   */
  private void bindViews()
  {
    total_paid_1 = (TextView) findViewById(R.id.total_paid_1);
    total_paid_2 = (TextView) findViewById(R.id.total_paid_2);
    amount_applied = (TextView) findViewById(R.id.amount_applied);
    fee_applied = (TextView) findViewById(R.id.fee_applied);
    bill_nickname = (TextView) findViewById(R.id.bill_nickname);
    accountnum = (TextView) findViewById(R.id.accountnum);
    PaymentStatus = (TextView) findViewById(R.id.PaymentStatus);
    last_4_digits = (TextView) findViewById(R.id.last_4_digits);
    transaction_id = (TextView) findViewById(R.id.transaction_id);
    vendor = (TextView) findViewById(R.id.vendor);
    sourceNickname = (TextView) findViewById(R.id.source_nickname);
    date = (TextView) findViewById(R.id.date);
    icon = (FinancialIconView) findViewById(R.id.financial_icon);

    extra_fee_row = (ViewGroup) findViewById(R.id.extra_fee_row);
    extra_fee_row_value = (TextView) findViewById(R.id.extra_fee_row_value);
  }

  private void assignData()
  {
    // Currency formatter for the default locale, used for the totals and for both fee amounts.
    final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
    transaction_id.setText(presentSession(receiptSessionId));
    // Both lookups depend on getVendorPayment finding a payment that matches receiptSessionId.
    final MemberPayment vendorPayment = getVendorPayment();
    final MemberPayment sourcePayment = getSourcePayment();

    // The total and applied amount use the locale currency format, as the fees below do.
    total_paid_1.setText(currencyFormatter.format(new BigDecimal(vendorPayment.getPaymentTotal())));
    // The same total appears in two places on the layout.
    total_paid_2.setText(currencyFormatter.format(new BigDecimal(vendorPayment.getPaymentTotal())));
    amount_applied.setText(currencyFormatter.format(new BigDecimal(vendorPayment.getPaymentAmount())));

    // The fee amount goes through the application's fee splitter, and the first value it returns
    // is the fee shown on the main row.
    final BigDecimal[] fees = TioClientApplication.getInstance().mFeeSplitter.getSplitValues(new BigDecimal(vendorPayment
        .getFeeAmount()));

    fee_applied.setText(currencyFormatter.format(fees[0].doubleValue()));

    // For example, if the splitter returns 1.50 and 0.25, a US locale shows $1.50 on the fee row
    // and $0.25 on the extra row.
    if (fees.length > 1)
    {
      extra_fee_row.setVisibility(View.VISIBLE);
      extra_fee_row_value.setText(currencyFormatter.format(fees[1].doubleValue()));
    }
    bill_nickname.setText(vendorPayment.getBillNickname());

    // When source and vendor share a nickname, the card type is shown so the name is not repeated;
    // for example, both "Electric" gives the card type, while "Checking" against "Electric" gives
    // "Checking".
    if (vendorPayment.getBillNickname().equals(sourcePayment.getBillNickname()))
    {
      sourceNickname.setText(sourcePayment.getCardType());
    }
    else
    {
      sourceNickname.setText(sourcePayment.getBillNickname());
    }

    accountnum.setText(vendorPayment.getAccountNumber());

    // A null or empty last-four value falls back to the source's account number.
    if (TextUtils.isEmpty(sourcePayment.getLast4Digits()))
    {
      last_4_digits.setText(sourcePayment.getAccountNumber());
    }
    else
    {
      last_4_digits.setText(sourcePayment.getLast4Digits());
    }

    vendor.setText(vendorPayment.getVendor());
    // Formats the payment date with the pattern from SettingsHelper.getDateFormat.
    date.setText(vendorPayment.getPaymentDate().toString(SettingsHelper.getDateFormat()));
    PaymentStatus.setText(vendorPayment.getPaymentStatus());

    // The payment type sets the icon text: "BankPayment" gives "bank", "CashPayment" gives "Cash",
    // and any other type uses the card type. These are exact, case-sensitive matches, unlike the
    // equalsIgnoreCase check in getVendorPayment.
    if (sourcePayment.getPaymentType().equals("BankPayment"))
    {
      icon.setText("bank");
    }
    else if (sourcePayment.getPaymentType().equals("CashPayment"))
    {
      icon.setText("Cash");
    }
    else
    {
      icon.setText(sourcePayment.getCardType());
    }
  }

  /**
   * Builds the shown transaction id from the first eight characters of the session id, split into
   * two groups of four and upper-cased; for example, "ab12cd34ef" becomes "AB12 CD34". The id
   * needs at least eight characters, or substring throws.
   */
  private CharSequence presentSession(final String sessionId)
  {
    return (sessionId.substring(0, 4) + " " + sessionId.substring(4, 8)).toUpperCase();
  }

  /**
   * Linear search that returns the first payment whose session id matches receiptSessionId and
   * whose type is "VendorPayment", both compared ignoring case, or null when nothing matches.
   */
  private MemberPayment getVendorPayment()
  {
    for (final MemberPayment payment : mPayments)
    {
      if (payment.getMemberPaymentSessionId().equalsIgnoreCase(receiptSessionId)
          && payment.getPaymentType().equalsIgnoreCase("VendorPayment"))
      {
        return payment;
      }
    }
    return null;
  }

  /**
   * The source is the payment linked to the vendor payment, so it needs a matching vendor payment.
   */
  private MemberPayment getSourcePayment()
  {
    return getVendorPayment().getSourcePayment();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
    // Registered here and removed in onPause, so email results reach this screen only while it is
    // in the foreground.
    localBroadcastManager.registerReceiver(sendTransactionReceiptReceiver, new IntentFilter(
        ApiActionTask.SendTransactionReceipt.toString()));
  }

  @Override
  protected void onPause()
  {
    // Cancels a success toast that would otherwise stay on screen after leaving.
    if (sendTransactionReceiptSuccessToast != null)
    {
      sendTransactionReceiptSuccessToast.cancel();
    }

    final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
    // Pairs with the registration in onResume.
    localBroadcastManager.unregisterReceiver(sendTransactionReceiptReceiver);
    super.onPause();
  }

  /**
   * Listener for the send transaction receipt api
   */
  protected BroadcastReceiver sendTransactionReceiptReceiver = new BroadcastReceiver()
                                                             {
                                                               @Override
                                                               public void onReceive(final Context context,
                                                                                     final Intent intent)
                                                               {
                                                                 // Every result, success or failure, ends the
                                                                 // progress dialog started by the email button.
                                                                 hideProgressDialog();
                                                                 // A missing isSuccess extra counts as a failure.
                                                                 final boolean isSuccess = intent.getBooleanExtra(
                                                                     ApiIntentExtraKey.isSuccess.toValue(), false);

                                                                 if (isSuccess)
                                                                 {
                                                                   sendTransactionReceiptSuccessToast = Toast.makeText(
                                                                       MyPaymentReceiptDetailsActivity.this,
                                                                       emailPaymentReceiptSuccess, Toast.LENGTH_LONG);
                                                                   sendTransactionReceiptSuccessToast.show();
                                                                 }
                                                                 else
                                                                 {

                                                                   // A missing error code defaults to
                                                                   // GEN_InvalidRequest, which leads to the generic
                                                                   // error alert.
                                                                   final int errorCodeValue = intent.getIntExtra(
                                                                       ApiIntentExtraKey.errorCode.toValue(),
                                                                       TioApiResponseCode.GEN_InvalidRequest.toValue());
                                                                   final TioApiResponseCode responseCode = TioApiResponseCode
                                                                       .fromValue(errorCodeValue);

                                                                   // An authentication failure shows the
                                                                   // session-expired dialog instead of the email error.
                                                                   if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed)
                                                                   {
                                                                     createSessionExpiredAlertDialog();
                                                                   }
                                                                   else
                                                                   {
                                                                     QuickAlert(errorDialogTitle, emailPaymentReceiptError);
                                                                   }
                                                                 }

                                                               }
                                                             };

}
