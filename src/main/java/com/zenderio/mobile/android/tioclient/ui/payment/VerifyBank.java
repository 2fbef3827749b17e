/*
 * Shows a pre-filled bank account for confirmation and either returns it to the caller or first
 * registers it with the server. When launched through verifyAndAddAccount, onCreate fills the
 * views from extras and closes at once if no BankInfo bundle was passed. With SaveForLater false,
 * the add button returns a NonIndexedBankAccountPaymentMethod straight away. With SaveForLater
 * true, it sends an add request and shows a wait dialog, and the local broadcast receiver turns
 * the reply into the activity result. The wait dialog and the session-expired dialog are carried
 * across recreation through flags in the saved state.
 */
package com.zenderio.mobile.android.tioclient.ui.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.PreAuthDebitAgreement;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedBankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.utilities.GenericDialogHelper;

public class VerifyBank extends ManagedAlertDialogActivity {

	private String bank_name;
	
	/**
	 * Request code that verifyAndAddAccount passes to startActivityForResult, so callers match it
	 * in onActivityResult.
	 */
	public static final int REQUEST_CODE = 3721;
	TextView mAccountNumber;
	TextView mRoutingNumber;
	Button mAddAccount;
	TextView mBankName;
	private Button mCancelButton;
	/**
	 * Read from the launch intent in onCreate; picks the server-side add over handing the account
	 * straight back.
	 */
	boolean saveForLater = false;
	PreAuthDebitAgreement mAgreement = null;

	/**
	 * Non-null only while an add request is outstanding; the receiver checks it before delivering
	 * a result.
	 */
	private ProgressDialog WaitDialog = null;

	private static final String WAITING = "Waiting";
	
	
	private AlertDialog sessionExpiredErrorDialog;

	
	/**
	 * Result of the indexed-bank add request. Registered from onCreate to onDestroy, so a reply
	 * that arrives while paused is still seen here.
	 */
	protected BroadcastReceiver mBankAdded = new BroadcastReceiver() {
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// On success the result is set and the screen finished only when the wait dialog is
			// still up, that is while this screen has a request pending.
			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)){
				TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_AddBank_Success));
				if (WaitDialog != null) {
					WaitDialog.dismiss();
					WaitDialog = null;
					Intent i = new Intent();
					i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), 
							(Parcelable)intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()));
					VerifyBank.this.setResult(Activity.RESULT_OK, i);
					finish();
				}				
			}else{ 
				TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_AddBank_Error));
				// A failure broadcast with no error code falls back to GEN_InvalidRequest, so it
				// still shows the generic error dialog.
				TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_InvalidRequest.toValue()));
				
				// An authentication failure or an invalid request also shows a dialog; the wait
				// dialog is dismissed for every error code.
				if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
					createSessionExpiredAlertDialog();
				} else if (responseCode == TioApiResponseCode.GEN_InvalidRequest) {
					GenericDialogHelper.ShowErrorMessage(VerifyBank.this, TioApiResponseCode.GEN_InvalidRequest.toValue(),
							"There was an error");
				}
				if (WaitDialog != null) {

					WaitDialog.dismiss();
					WaitDialog = null;
				}
					
				}
		}
	};
	/**
	 * Must run after setContentView, or every lookup returns null.
	 */
	private void bindViews() {
		mAccountNumber = ((TextView) findViewById(R.id.account_number));
		mRoutingNumber = ((TextView) findViewById(R.id.routing_number));
		mAddAccount = ((Button) findViewById(R.id.add_bank_account));
		mBankName =  ((TextView)findViewById(R.id.bank_name));
		mCancelButton = ((Button) findViewById(R.id.cancel));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveForLater = getIntent().getBooleanExtra(ApiIntentExtraKey.SaveForLater.toValue(),false);
		
		setContentView(R.layout.add_bank_account_verify);
		bindViews();
		// Listens only for the action name of the indexed-bank add task; it is unregistered in
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBankAdded,
				new IntentFilter(
						ApiActionTask.AddIndexedBankAchPaymentMethod.toString()));
		
		mAgreement = getIntent().getParcelableExtra(ApiIntentExtraKey.Agreement.toValue());
		final String customerName = getIntent().getStringExtra(ApiIntentExtraKey.CustomerName.toValue());
		mAddAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request goes out asynchronously and its outcome comes back through
				// mBankAdded; nickname, transit and institution numbers come from the launch
				// extras, not from the views.
				if(saveForLater) {
					ApiIntentServiceHelpers.addIndexedBankAchPaymentMethod(VerifyBank.this, 
							getIntent().getStringExtra(ApiIntentExtraKey.AccountNickname.toValue()), 
							mAccountNumber.getText().toString(), 
							mRoutingNumber.getText().toString(), 
							customerName, 
							getIntent().getStringExtra(ApiIntentExtraKey.TransitNumber.toValue()),
							getIntent().getStringExtra(ApiIntentExtraKey.FinancialInstitutionNumber.toValue()),
							mAgreement);
				} else {
					// Builds the payment method from the numbers shown in the views and returns it
					// without any server call.
					Intent i = new Intent();
					i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), 
							new NonIndexedBankAccountPaymentMethod(customerName, mRoutingNumber.getText().toString(),mAccountNumber.getText().toString()));
					setResult(Activity.RESULT_OK,i);
					finish();
				}
								// Runs after either branch; in the save-for-later case this is the
								// dialog mBankAdded dismisses.
								WaitDialog = GenericDialogHelper.ShowIndeterminateWait(VerifyBank.this);
			}
		});
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				
			}
		});
		
		// Re-shows the wait dialog after recreation so that a reply arriving later still passes
		// the receiver's non-null check.
		if (savedInstanceState != null && savedInstanceState.getBoolean(WAITING))
			WaitDialog = GenericDialogHelper.ShowIndeterminateWait(this);
		
		if(getIntent()!=null){
			mAccountNumber.setText(getIntent().getStringExtra(ApiIntentExtraKey.AccountNumber.toValue()));
			mRoutingNumber.setText(getIntent().getStringExtra(ApiIntentExtraKey.RoutingNumber.toValue()));
			
		Bundle bankInfo	=	getIntent().getBundleExtra(ApiIntentExtraKey.BankInfo.toValue());
						
						// The BankInfo bundle is required; without it the screen closes itself
						// right after being created.
						if(bankInfo!=null){
							populateBankInformation(bankInfo);
						}else{ //no bank information was passed
									this.finish();
								}
			}
	}	
			
	
	private void populateBankInformation(Bundle bankInfo) {
		bank_name = bankInfo.getString(ApiIntentExtraKey.BankName.toValue());
		// The literal text "null" is treated as no name, so the bank name view is hidden just as
		// for an empty or missing value.
		if("null".equals(bank_name)) bank_name = null;
		
		if(TextUtils.isEmpty(bank_name)){
			mBankName.setVisibility(View.GONE);//no bank name found.
		}else{
			mBankName.setText(bank_name);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only records that a wait was in progress; the dialog itself is rebuilt in onCreate.
		if (WaitDialog != null)
			outState.putBoolean(WAITING, true);
		if (sessionExpiredErrorDialog != null && sessionExpiredErrorDialog.isShowing()) {
			outState.putBoolean("isSessionExpiredErrorDialogShowing", true);
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Rebuilds the session-expired dialog only if it was showing when state was saved.
		if (savedInstanceState.getBoolean("isSessionExpiredErrorDialogShowing", false)) {
			createSessionExpiredAlertDialog();
		}
	}

	
	@Override
	protected void onPause() {
		// The dialog is dismissed on pause; the saved flag is what brings it back after
		// recreation.
		if (sessionExpiredErrorDialog != null && sessionExpiredErrorDialog.isShowing()) {
			sessionExpiredErrorDialog.dismiss();
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate, so replies are heard while
		// paused but not after destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBankAdded);
		if (WaitDialog != null) {
			WaitDialog.dismiss();
			WaitDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Starts the screen with no extras and without asking for a result.
	 */
	public static void addBankAccount(Activity activity) {
		Intent i = new Intent(activity, VerifyBank.class);
		activity.startActivity(i);
	}

	/**
	 * Packs every value as an extra and starts the screen for a result under REQUEST_CODE; intent
	 * must be non-null because its extras become the BankInfo bundle.
	 */
	public static void verifyAndAddAccount(Activity activity, String nickname,
			String account, String routing, String transit, String fin,
			String customer_name, Intent intent, boolean grabNonIndexedBank,
			boolean saveForLater, PreAuthDebitAgreement agreement) {

		Intent i = new Intent(activity, VerifyBank.class);
		i.putExtra(ApiIntentExtraKey.CustomerName.toValue(), customer_name);
		i.putExtra(ApiIntentExtraKey.AccountNickname.toValue(), nickname);
		i.putExtra(ApiIntentExtraKey.AccountNumber.toValue(), account);
		i.putExtra(ApiIntentExtraKey.RoutingNumber.toValue(), routing);
		// If the passed intent carries no extras, BankInfo is null and VerifyBank finishes on
		// creation.
		i.putExtra(ApiIntentExtraKey.BankInfo.toValue(), intent.getExtras());
		i.putExtra(ApiIntentExtraKey.Agreement.toValue(), agreement);
		i.putExtra(ApiIntentExtraKey.FinancialInstitutionNumber.toValue(), fin);
		i.putExtra(ApiIntentExtraKey.TransitNumber.toValue(), transit);
		i.putExtra(ApiIntentExtraKey.GrabNonIndexedBank.toValue(), grabNonIndexedBank);
		i.putExtra(ApiIntentExtraKey.SaveForLater.toValue(), saveForLater);
		activity.startActivityForResult(i, REQUEST_CODE);
	}

}
