/*
 * Lets the user name a bill account before it is added, then submits it and waits for the bill
 * list to refresh. onCreate fills the nickname field from a product name, or from a usable account
 * name, and wires Submit so that non-blank text starts ApiIntentService with the
 * AddIndexedBillPayAccount action. Three local broadcast receivers, registered only between
 * onResume and onPause, carry the flow on: a successful add requests fresh indexed accounts, and
 * the cache-updated broadcast closes the screen toward MyBillsActivity. Any failure dismisses the
 * progress dialog and shows an error. That dialog is the state shared by the click handler, the
 * receivers and the lifecycle methods.
 */
package com.zenderio.mobile.android.tioclient.ui.addBill;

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
import android.widget.EditText;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.InquireBillPayCustomerAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.bills.MyBillsActivity;

public class AddNewBillNickname extends ManagedAlertDialogActivity
{
	public static final String KEY_PRODUCT_NAME = "KEY_PRODUCT_NAME";

	private Button submitButton;
	private Button cancelButton;

	/**
	 * Labels and messages are resolved once, at construction, from the application instance rather
	 * than from this activity.
	 */
	private String addBillButtonLabel = TioClientApplication.getInstance().getString(R.string.add_bill_button);
	private String cancelButtonLabel = TioClientApplication.getInstance().getString(R.string.cancel_button_label);
	private String billNicknameLengthError = TioClientApplication.getInstance().getString(R.string.error_bill_nickname_length);
	private String duplicateBillErrorTitle = TioClientApplication.getInstance().getString(R.string.error_add_bill_duplicate_title);
	private String duplicateBillErrorMessage = TioClientApplication.getInstance().getString(R.string.error_add_bill_duplicate_message);
	private String addBillProgressText = TioClientApplication.getInstance().getString(R.string.add_bill_progress_text);
	private String addIndexedBillErrorMessage = TioClientApplication.getInstance().getString(R.string.error_could_not_add_account);
	/**
	 * Used as a String.format pattern, with the product name as its argument.
	 */
	private String prepopulatedNicknamePattern = TioClientApplication.getInstance()
			.getString(R.string.add_bill_prepopulated_nickname_pattern);

	/**
	 * Local broadcasts stay inside this app's process; every receiver below is registered through
	 * this one manager.
	 */
	private LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	/**
	 * Null until the first submit or a restore; each later step checks isShowing before dismissing
	 * it.
	 */
	private ProgressDialog addBillProgressDialog = null;

	private EditText addBillNicknameField;

	/**
	 * Supplied by injection and used only to hide the keyboard on submit.
	 */
	@Inject
	private InputMethodManager inputMethodManager;

	/**
	 * Must run after setContentView, otherwise findViewById has no layout to search.
	 */
	private void bindViews()
	{
		submitButton = (Button) findViewById(R.id.submitButton);
		cancelButton = (Button) findViewById(R.id.altActionButton);
		addBillNicknameField = (EditText) findViewById(R.id.addBillNickNameField);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bill_nickname);

		bindViews();

		// The account extra is required, since it is dereferenced below with no null check.
		final InquireBillPayCustomerAccount customerAccount = getIntent().getParcelableExtra(
				"inquireBillPayCustomerAccount");

		String productName = getIntent().getStringExtra(KEY_PRODUCT_NAME);

		// An all-digit name such as "12345" is not offered as a nickname.
		boolean isNumeric = customerAccount.getCustomerAccountName() != null
				&& TextUtils.isDigitsOnly(customerAccount.getCustomerAccountName());

		// A product name takes priority over the account name. The account name is used only if it
		// is not null, not the literal text "null", not blank and not all digits.
		if (!TextUtils.isEmpty(productName))
		{
			addBillNicknameField.setText(String.format(prepopulatedNicknamePattern, productName));
		}
		else if (customerAccount.getCustomerAccountName() != null && !customerAccount.getCustomerAccountName().equals("null")
				&& !TextUtils.isEmpty(customerAccount.getCustomerAccountName().toString().trim()) && !isNumeric)
		{
			// Only set the name if it has a value
			addBillNicknameField.setText(customerAccount.getCustomerAccountName());
		}
		// The hint is set in every case, so it shows whenever the field is empty.
		addBillNicknameField.setHint(customerAccount.getCustomerFullName());

		// Set button text
		submitButton.setText(addBillButtonLabel);
		cancelButton.setText(cancelButtonLabel);

		// Handle Cancel click
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The keyboard is hidden before the progress dialog covers the screen.
				inputMethodManager.hideSoftInputFromWindow(addBillNicknameField.getWindowToken(), 0);

				String billNickName = addBillNicknameField.getText().toString();
				// Whitespace-only input is rejected, but accepted input is sent untrimmed.
				if (TextUtils.isEmpty(billNickName.trim()))
				{
					addBillNicknameField.setError(billNicknameLengthError);
				}
				else
				{
					TioAnalytics.instance.logEvent(AddNewBillNickname.this.getString(R.string.Flurry_ADDBILL_Nickname));
					// Stays up until a receiver reports failure or completion, or the activity
					// pauses.
					addBillProgressDialog = ProgressDialog.show(AddNewBillNickname.this, "", addBillProgressText);

					// The reply is expected as a local broadcast whose action matches the filter
					// registered in onResume.
					Intent intent = new Intent(AddNewBillNickname.this, ApiIntentService.class);
					intent.setAction(ApiActionTask.AddIndexedBillPayAccount.toString());
					intent.putExtra("customerId", customerAccount.getCustomerId());
					intent.putExtra("accountNickname", billNickName);
					startService(intent);
				}
			}
		});
	}

	/**
	 * On success the dialog is left showing, because the flow is not finished until the accounts
	 * refresh arrives.
	 */
	protected BroadcastReceiver addIndexedBillPayAccountReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// If the base class handles the intent as an authentication error, nothing else runs.
			if( handleAuthenticationError(intent) ) return;


			if( intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false) )
			{
				// Refresh the indexed accounts so the new bill shows up.
				ApiIntentServiceHelpers.getIndexedAccounts(context);
			}
			else
			{
				if( addBillProgressDialog != null && addBillProgressDialog.isShowing() )
					addBillProgressDialog.dismiss();

				// Without an error code this falls back to GEN_InvalidRequest, which leads to the
				// generic message.
				int errorCodeValue = intent.getIntExtra(ApiIntentExtraKey.errorCode.toString(),
						TioApiResponseCode.GEN_InvalidRequest.toValue());
				TioApiResponseCode responseCode = TioApiResponseCode.fromValue(errorCodeValue);

				String errorTitle;
				String errorMessage;

				// Only a duplicate account gets its own title and message; every other code shares
				// one generic pair.
				if( responseCode == TioApiResponseCode.MYTIO_DuplicateIndexedAccount)
				{
					errorTitle = duplicateBillErrorTitle;
					errorMessage = duplicateBillErrorMessage;
				}
				else
				{
					errorTitle = errorDialogTitle;
					errorMessage = addIndexedBillErrorMessage;
				}
				QuickAlertCancelActivity(errorTitle, errorMessage);
			}
		}
	};

	/**
	 * Final step of a successful add: the dialog is closed and the user is returned to
	 * MyBillsActivity.
	 */
	protected BroadcastReceiver cacheFinallyUpdated = new BroadcastReceiver()
	{
		public void onReceive(Context ctx, Intent intent)
		{
			if (addBillProgressDialog != null && addBillProgressDialog.isShowing())
				addBillProgressDialog.dismiss();

			returnToTarget(MyBillsActivity.class.getName());
		}
	};

	/**
	 * Success is ignored here, because completion is signalled by the cache-updated broadcast
	 * instead.
	 */
	protected BroadcastReceiver indexedAccountsUpdated = new BroadcastReceiver()
	{
		public void onReceive(Context ctx, Intent intent)
		{
			boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
			if( !isSuccess )
			{
				if (addBillProgressDialog != null && addBillProgressDialog.isShowing())
					addBillProgressDialog.dismiss();

				QuickAlertCancelActivity(errorDialogTitle, "Error retrieving updated bill list");
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause means broadcasts sent while paused
		// are not received.
		localBroadcastManager.registerReceiver(addIndexedBillPayAccountReceiver, new IntentFilter(ApiActionTask.AddIndexedBillPayAccount.toString()));
		localBroadcastManager.registerReceiver(cacheFinallyUpdated, new IntentFilter("ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS"));
		localBroadcastManager.registerReceiver(indexedAccountsUpdated, new IntentFilter(ApiActionTask.GetIndexedAccounts.toString()));
	}

	@Override
	protected void onPause()
	{
		localBroadcastManager.unregisterReceiver(addIndexedBillPayAccountReceiver);
		localBroadcastManager.unregisterReceiver(indexedAccountsUpdated);
		localBroadcastManager.unregisterReceiver(cacheFinallyUpdated);

		// The dialog is tied to this window, so it is dismissed when the activity pauses.
		if (addBillProgressDialog != null && addBillProgressDialog.isShowing())
			addBillProgressDialog.dismiss();

		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		// Only a flag is saved, not the dialog itself.
		if( addBillProgressDialog != null && addBillProgressDialog.isShowing() )
			bundle.putBoolean("isAddBillProgressDialogShowing", true);

		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);

		// Only the dialog is shown again; no request is restarted.
		if( bundle.getBoolean("isAddBillProgressDialogShowing", false) )
			addBillProgressDialog = ProgressDialog.show(this, "", addBillProgressText);
	}
}
