/*
 * Collects a user's bank account details, checks them locally, then asks a background service to
 * verify the bank and waits for the reply. The add button runs verifyForm and, if it passes, calls
 * ApiIntentServiceHelpers.verifyBank and shows a wait dialog. The reply arrives as a local
 * broadcast on the VerifyBank action and goes to mBankVerified, which either passes the form
 * values to VerifyBank.verifyAndAddAccount or shows an error. When a VerifyBank result comes back
 * through onActivityResult, its PaymentMethod is passed on to this activity's caller. The static
 * launchers choose the mode through intent extras: plain add, pre-authorised agreement, or
 * grab-only.
 */
package com.zenderio.mobile.android.tioclient.ui.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.PreAuthDebitAgreement;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.help.ImageHelp;
import com.zenderio.mobile.android.tioclient.utilities.GenericDialogHelper;

public class AddBank extends ManagedAlertDialogActivity {

	/**
	 * Saved-state key that is set only while a verification request is outstanding, so the wait
	 * dialog can be shown again after the activity is recreated.
	 */
	private static final String WAITING = "Waiting";

	@Inject
	private InputMethodManager inputMethodManager;

	/**
	 * findViewById returns null when the inflated layout has no such view, so these fields are
	 * read through null checks.
	 */
	EditText mCustomerName;
	EditText mAccountNickname;
	EditText mAccountNumber;
	private EditText mVerifyAccountNumber;
	EditText mRoutingNumber;
	EditText mTransitNumber;
	EditText mFinancialInstitutionNumber;
	Button mAddAccount;
	/**
	 * Determines if we should just grab the information and not save it to the
	 * record
	 */
	private boolean grabNonIndexedBank;

	/**
	 * Intent extra holding a PreAuthDebitAgreement. Its presence selects the pre-authorisation
	 * layout.
	 */
	private static final String KEY_AGREEMENT = "Agreement";

	private PreAuthDebitAgreement mAgreement;

	/**
	 * Also decides whether verifyForm requires a nickname, and its state is passed on to
	 * verifyAndAddAccount.
	 */
	CheckBox saveForLater;

	/**
	 * Registered from onCreate to onDestroy, so it also receives while the activity is paused.
	 */
	BroadcastReceiver mBankVerified = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The field text is read again when the reply arrives, not taken from the request, so
			// any edits made while waiting are what get passed on.
			if (intent.getBooleanExtra(
					ApiIntentExtraKey.isSuccess.toValue(), false)) {
				VerifyBank.verifyAndAddAccount(
						AddBank.this,
						(mAccountNickname == null) ? null : mAccountNickname.getText().toString(),
						(mAccountNumber == null) ? null : mAccountNumber.getText().toString(),
						(mRoutingNumber == null) ? null : mRoutingNumber.getText().toString(),
						(mTransitNumber == null) ? null : mTransitNumber.getText().toString(),
						(mFinancialInstitutionNumber == null) ? null : mFinancialInstitutionNumber.getText().toString(),
						(mCustomerName == null) ? null : mCustomerName.getText().toString(),
						intent, grabNonIndexedBank, saveForLater.isChecked(),
						mAgreement);
				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
			} else {

				TioAnalytics.instance
						.logEvent(getString(R.string.Flurry_BILLPAY_AddBank_Error));

				if (waitDialog != null) {
					waitDialog.dismiss();
					waitDialog = null;
				}
				// Defaults to 0 when the reply carries no error code.
				final int error_code = intent.getIntExtra(
						ApiIntentExtraKey.errorCode.toValue(), 0);
				GenericDialogHelper.ShowErrorMessage(AddBank.this, error_code,
						intent.getStringExtra(ApiIntentExtraKey.message
								.toValue()));
			}
		}
	};

	/**
	 * Non-null while a verification request is outstanding. The receiver and onDestroy dismiss it,
	 * and onSaveInstanceState records that it exists.
	 */
	protected ProgressDialog waitDialog = null;

	/**
	 * Must run after setContentView, because findViewById searches only the layout already
	 * inflated.
	 */
	private void bindViews() {
		mCustomerName = (EditText) findViewById(R.id.customer_name);
		mAccountNickname = (EditText) findViewById(R.id.account_nickname);
		mAccountNumber = (EditText) findViewById(R.id.account_number);
		mVerifyAccountNumber = (EditText) findViewById(R.id.verify_account_number);
		mRoutingNumber = (EditText) findViewById(R.id.routing_number);
		mTransitNumber = (EditText) findViewById(R.id.transit_number);
		mFinancialInstitutionNumber = (EditText) findViewById(R.id.financial_institution_number);
		mAddAccount = (Button) findViewById(R.id.add_bank_account);
		saveForLater = (CheckBox) findViewById(R.id.account_save);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to false, which gives the normal add-and-save flow.
		grabNonIndexedBank = getIntent().getBooleanExtra(
				ApiIntentExtraKey.GrabNonIndexedBank.toValue(), false);

		// getExtras() is null when the intent has no extras. The exception is swallowed and
		// mAgreement stays null, which gives the standard layout.
		try {
			mAgreement = getIntent().getExtras().getParcelable(KEY_AGREEMENT);
		} catch (final NullPointerException npe) {
		}

		TioAnalytics.instance
				.logEvent(getString(R.string.Flurry_BILLPAY_AddBank));
		if (mAgreement == null) {
			setContentView(R.layout.add_bank_account);
		} else {
			setContentView(R.layout.add_bank_account_preauth);
		}

		bindViews();
		// Registered before any click can send a request, so the reply cannot arrive without a
		// receiver. It is removed in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mBankVerified,
				new IntentFilter(ApiActionTask.VerifyBank.toString()));

		// Brings the nickname row in line with the checkbox's initial state. saveForLater is
		// dereferenced here, so the layout must contain it.
		handleSaveForLater();

		saveForLater
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
						handleSaveForLater();
					}
				});

		findViewById(R.id.help_routing)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						ImageHelp.ShowHelpImage(AddBank.this,
								R.drawable.routing_code);
					}
				});

		mAddAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				inputMethodManager.hideSoftInputFromWindow(
						mAccountNumber.getWindowToken(), 0);
				if (verifyForm()) {
					ApiIntentServiceHelpers
							.verifyBank(
									AddBank.this,
									(mRoutingNumber == null) ? null : mRoutingNumber.getText().toString(),
									(mFinancialInstitutionNumber == null) ? null : mFinancialInstitutionNumber.getText().toString(),
									(mTransitNumber == null) ? null : mTransitNumber.getText().toString(),
									(mAccountNumber == null) ? null : mAccountNumber.getText().toString());
					// Shown only after the request is sent. The receiver dismisses it on either
					// outcome.
					waitDialog = GenericDialogHelper
							.ShowIndeterminateWait(AddBank.this);
				}
			}

			/**
			 * Verify the bank account form
			 */
			private boolean verifyForm() {
				// rc carries through every check rather than returning early, so every failing
				// field gets its own error marker in one pass.
				boolean rc = true;

				if (saveForLater.isChecked()) {
					rc = checkRequiredField(rc, mAccountNickname);
				}
				rc = checkRequiredField(rc, mAccountNumber);
				rc = checkRequiredField(rc, mRoutingNumber);
				rc = checkRequiredField(rc, mCustomerName);

				// Length and match checks run only when every required field is non-empty. For
				// example, a 5-digit or 21-digit account number fails, a 6- to 20-digit one
				// passes, and a 10-character routing number fails.
				if (rc) {
					try {
						// Each NullPointerException catch skips that check when the field is
						// absent from the current layout.
						final int len = mAccountNumber.getText().length();
						if (len < 6 || len > 20) {
							rc = false;
							mAccountNumber
									.setError(getString(R.string.error_bank_account_length));
						}
					} catch (NullPointerException npe) {
					}
					try {
						if (mRoutingNumber.getText().length() > 9) {
							rc = false;
							mRoutingNumber
									.setError(getString(R.string.error_routing_number_length));
						}
					} catch (NullPointerException npe) {
					}
					try {
						// Exact string comparison, so "0012" and "12" do not match.
						if (!mAccountNumber
								.getText()
								.toString()
								.equals(mVerifyAccountNumber.getText()
										.toString())) {
							rc = false;
							mVerifyAccountNumber
									.setError(getString(R.string.error_account_number_does_not_match));
						}
					} catch (NullPointerException npe) {
					}

				}
				return rc;
			}

			// Marks an empty field as required or clears a previous error. A field missing from
			// the layout leaves rc as passed in.
			private boolean checkRequiredField(boolean rc, final EditText test) {
				if (test == null) {
					return rc;
				} else if (TextUtils.isEmpty(test.getText().toString())) {
					test.setError("Required");
					rc = false;
				} else {
					test.setError(null);
				}
				return rc;
			}
		});

		/**
		 * If we rotated/ or changed configs asynchronously.. we probably didn't
		 * kill the dialog or the service
		 */
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean(WAITING)) {
			// The dialog belongs to the old instance, so a new one is shown. This instance's
			// receiver dismisses it when the reply arrives.
			waitDialog = GenericDialogHelper.ShowIndeterminateWait(this);
		}
	}

	/**
	 * Hides and disables the nickname when saving is off, in line with verifyForm, which requires
	 * a nickname only when the box is checked.
	 */
	private void handleSaveForLater() {
		if (saveForLater.isChecked()) {
			findViewById(R.id.nickname_layout).setVisibility(View.VISIBLE);
			mAccountNickname.setEnabled(true);
		} else {
			findViewById(R.id.nickname_layout).setVisibility(View.GONE);
			mAccountNickname.setEnabled(false);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The key is written only when waiting. When it is absent, getBoolean returns false in
		// onCreate.
		if (waitDialog != null) {
			outState.putBoolean(WAITING, true);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mBankVerified);
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes or cancelled results fall through, and the activity stays open.
		if (requestCode == VerifyBank.REQUEST_CODE
				&& resultCode == RESULT_OK) {
			final Intent i = new Intent();
			final PaymentMethod method = data
					.getParcelableExtra(ApiIntentExtraKey.PaymentMethod
							.toValue());
			i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), method);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	/**
	 * A null account means no payment-type restriction. Otherwise the account must accept bank
	 * ACH, or an alert is shown and nothing is started.
	 */
	public static void addBankAccount(final Activity activity,
			final BillPayAccount bpa) {
		if (bpa == null || bpa.canPayWith(SourcePaymentTypeEnum.BankACH)) {
			final Intent i = new Intent(activity, AddBank.class);
			activity.startActivity(i);
		} else {
			((ManagedAlertDialogActivity) activity).QuickAlert("Error",
					"The selected account can not be paid with a bank account");
		}
	};

	/**
	 * No payment-type check is made here. The agreement extra alone switches onCreate to the
	 * pre-authorisation layout.
	 */
	public static void addBankAccount(final Activity activity,
			final PreAuthDebitAgreement agreement) {
		final Intent i = new Intent(activity, AddBank.class);
		i.putExtra(KEY_AGREEMENT, agreement);
		activity.startActivity(i);
	};

	/**
	 * Sets GrabNonIndexedBank so the details are gathered without saving. It is started for a
	 * result with request code 1, so the caller receives the PaymentMethod that onActivityResult
	 * passes back.
	 */
	public static void getBankInfo(final Activity activity,
			final BillPayAccount bpa) {
		if (bpa == null || bpa.canPayWith(SourcePaymentTypeEnum.BankACH)) {
			final Intent i = new Intent(activity, AddBank.class);
			i.putExtra(ApiIntentExtraKey.GrabNonIndexedBank.toValue(), true);
			activity.startActivityForResult(i, 1);
		} else {
			((ManagedAlertDialogActivity) activity).QuickAlert("Error",
					"The selected account can not be paid by bank");
		}
	};
}
