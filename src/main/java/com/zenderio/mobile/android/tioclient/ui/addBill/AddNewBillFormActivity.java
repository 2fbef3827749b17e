/*
 * Builds a bill-account lookup form from the list of lookup fields passed in the launching intent,
 * checks what the user typed, and sends an account inquiry through ApiIntentServiceHelpers. The
 * reply comes back as a local broadcast, and the screen then opens a confirmation screen for one
 * account, a selector for several, or an error alert. Rows are tied to their fields through
 * idLookupFieldMap, and the ids of the edit texts are worked out from each row's id. The
 * findingAccount flag and the progress dialog carry a pending lookup across pause and recreation.
 * bindViews must run before setupLookupFields because the rows are added to rootLayout.
 */
package com.zenderio.mobile.android.tioclient.ui.addBill;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.ProductLookupType;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.InquireBillPayCustomerAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupField;
import com.zenderio.mobile.android.tioclient.utilities.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class AddNewBillFormActivity extends ManagedAlertDialogActivity {

	//region Private Members
	@Inject
	private InputMethodManager inputMethodManager;
	/**
	 * All labels and messages are read from application resources once, when the activity instance
	 * is built.
	 */
	private String cancelButtonLabel = TioClientApplication.getInstance().getString(R.string.cancel_button_label);
	private String findAccountButtonLabel = TioClientApplication.getInstance().getString(R.string.find_account_button_label);
	private String emptyFieldError = TioClientApplication.getInstance().getString(R.string.error_field_empty);
	/**
	 * The mismatch and invalid-field patterns are filled in with the field's name. The hint
	 * pattern is filled in with the field's entry example.
	 */
	private String mismatchedFieldErrorPattern = TioClientApplication.getInstance().getString(R.string.error_field_mismatch_pattern);
	private String invalidFieldErrorPattern = TioClientApplication.getInstance().getString(R.string.error_invalid_field_pattern);
	private String errorDialogTitle = TioClientApplication.getInstance().getString(R.string.error_dialog_title);
	private String addNewBillNoAccountsFoundError = TioClientApplication.getInstance().getString(R.string.error_no_accounts_found);
	private String findingAccountProgressDialogText = TioClientApplication.getInstance().getString(R.string.progress_dialog_finding_account);
	private String addIndexedBillErrorMessageTitle = TioClientApplication.getInstance().getString(R.string.error_account_not_exist_title);
	private String addIndexedBillErrorMessage = TioClientApplication.getInstance().getString(R.string.error_account_not_exist);
	private String addBillFieldHintPattern = TioClientApplication.getInstance().getString(R.string.add_bill_field_hint_pattern);
	private LinearLayout rootLayout;
	private Button cancelButton;
	private Button findAccountButton;
    /**
     * Keys are the generated row ids, numbered 1 to N in the order of the intent's list. Values
     * are the lookup fields those rows were built from.
     */
    private Map<Integer, ProductLookupField> idLookupFieldMap = new HashMap<Integer, ProductLookupField>();
	/**
	 * Stays null until a lookup starts or a pending lookup is restored, which is why every dismiss
	 * call checks it for null first.
	 */
	private ProgressDialog findAccountProgressDialog = null;
	/** True from the account lookup request until its reply, so a recreated screen waits for it too. */
	private boolean findingAccount = false;
	//endregion

	private void bindViews() {
		// rootLayout is the container that setupLookupFields fills with one inflated row per
		// lookup field.
		rootLayout = (LinearLayout) findViewById(R.id.add_bill_account_layout);
		cancelButton = (Button) findViewById(R.id.altActionButton);
		findAccountButton = (Button) findViewById(R.id.submitButton);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_bill_account);

		bindViews();
		// The rows must exist before setupFormButtons, because the submit handler reads them
		// through idLookupFieldMap.
		setupLookupFields();
		setupFormButtons();
		// The receiver stays registered until onDestroy, so a result that arrives while the
		// screen is paused or stopped is still delivered to it.
		LocalBroadcastManager.getInstance(this).registerReceiver(inquireBillPayAccountBroadcastReceiver, new IntentFilter(ApiActionTask.InquireBillPayAccount.toString()));
	}

	@Override
	protected void onPause() {
		// The progress dialog is dismissed before pausing so it does not leak a window.
		// onSaveInstanceState is called after onPause, so the lookup is recorded by findingAccount.
		if (findAccountProgressDialog != null && findAccountProgressDialog.isShowing()) {
            findAccountProgressDialog.dismiss();
        }
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so the receiver never outlives the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(inquireBillPayAccountBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("addIndexedBillErrorMessage", addIndexedBillErrorMessage);
		// The lookup state is saved so onRestoreInstanceState can reopen the progress dialog after
		// recreation, for example after a rotation.
		outState.putBoolean("isFindAccountProgressDialogShowing", findingAccount);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);

		// Only the progress flag is written by this class's onSaveInstanceState. The other flags
		// are read here as they were saved, and a missing key means false.
		if (inState.getBoolean("isCancelDialogShowing", false)) {
			createCancelAlertDialog();
		}
		if (inState.getBoolean("isSessionExpiredDialogShowing", false)) {
			createSessionExpiredAlertDialog();
		}
		if (inState.getBoolean("isNoAccountsFoundAlertDialogShowing", false)) {
			QuickAlert(errorDialogTitle, addNewBillNoAccountsFoundError);
		}
		if (inState.getBoolean("isAddIndexedBillErrorDialogShowing", false)) {
			QuickAlert(errorDialogTitle, addIndexedBillErrorMessage);
		}
		if (inState.getBoolean("isFindAccountProgressDialogShowing", false)) {
			// The flag is set again so a further recreation before the reply also reopens the
			// dialog. The receiver of the new instance clears it when the reply arrives.
			findingAccount = true;
			findAccountProgressDialog = ProgressDialog.show(this, "", this.findingAccountProgressDialogText);
		}
	}
	
	private void setupFormButtons() {
		cancelButton.setText(cancelButtonLabel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findAccountButton.setText(findAccountButtonLabel);
		findAccountButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden first so the progress dialog and any field errors are not
				// covered by it.
				inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
				Bundle inquireBillPayAccountBundle = createValidatedFieldsBundle();
				// An empty bundle means either validation failed or there were no lookup fields at
				// all, and in both cases no request is sent.
				if (!inquireBillPayAccountBundle.isEmpty()) {
					findingAccount = true;
					findAccountProgressDialog = ProgressDialog.show(AddNewBillFormActivity.this, "", findingAccountProgressDialogText);
					ApiIntentServiceHelpers.inquireBillPayAccount(AddNewBillFormActivity.this, inquireBillPayAccountBundle);
				}
			}
		});
	}

	private Bundle createValidatedFieldsBundle() {
		// Once this is false it never turns true again. The loop still visits every field so each
		// invalid field gets its own error mark.
		boolean isFieldsValid = true;

		Bundle bundle = new Bundle();
		// HashMap iteration order is not row order. Order does not matter here because each field
		// writes to its own bundle key.
		for (Map.Entry<Integer, ProductLookupField> idLookupFieldEntry : idLookupFieldMap.entrySet()){
			int layoutId = idLookupFieldEntry.getKey();
			ProductLookupField lookupField = idLookupFieldEntry.getValue();
			ProductLookupType productLookupType = lookupField.getProductLookupType();
            LinearLayout entryLayout = (LinearLayout) rootLayout.findViewById(layoutId);
            // The entry field id is found again from the row id the same way setupLookupFields
            // assigned it. For example, row 3 gives (3 * 2) + 100 = 106.
            EditText entryField = (EditText) entryLayout.findViewById(((layoutId * 2) + 100));
            String entryText = entryField.getText().toString();
			// Checks if double entry is required
			if (lookupField.isDoubleEntryRequired()) {
				LinearLayout doubleEntryLayout = (LinearLayout) entryLayout.findViewById(R.id.double_entry_layout);
				// Find the double entry field.
				EditText doubleEntryField = (EditText) doubleEntryLayout.findViewById(((layoutId * 2) + 101));
				// Get the Text entered in the Double Entry Field.
				String doubleEntryText = doubleEntryField.getText().toString();
				// The comparison is exact and case-sensitive, so an extra space in either box
				// counts as a mismatch.
				if (!entryText.equals(doubleEntryText)) {
					doubleEntryField.setError(String.format(mismatchedFieldErrorPattern, lookupField.getName()));
					isFieldsValid = false;
				}
			}
			// Checks if the Entry Field is Empty.
			if (lookupField.isRequired() && TextUtils.isEmpty(entryText)) {
				entryField.setError(this.emptyFieldError);
				isFieldsValid = false;
			}
			// When the phone pattern matches, the text is rebuilt from its first three capture
			// groups only. Anything outside those groups is dropped before the mask check and
			// before the value is sent. Text that does not match is kept as typed.
			if (productLookupType == ProductLookupType.PhoneNumber) {
				Matcher matcher = Patterns.NORTH_AMERICAN_PHONE.matcher(entryText);
				if (matcher.matches()) {
					entryText = new StringBuilder(matcher.group(1)).append(matcher.group(2)).append(matcher.group(3)).toString();
				}
			}
			// Validate the Entered Value against Reg Ex pattern.
			if (!entryText.matches(lookupField.getMask())) {
				entryField.setError(String.format(invalidFieldErrorPattern, lookupField.getName()));
				isFieldsValid = false;
			}
			// Values are only added while every field checked so far is valid. Anything added
			// before a later failure is removed by the clear below.
			if (isFieldsValid) {
				switch (productLookupType) {
					case AccountNumber:
						bundle.putString(ApiIntentExtraKey.AccountNumber.toValue(), entryText);
						break;
					case PhoneNumber:
						bundle.putString(ApiIntentExtraKey.new_identifier.toValue(), entryText);
						break;
					case ZipCode:
						bundle.putString(ApiIntentExtraKey.postalZip.toValue(), entryText);
						break;
					case StreetNumber:
						bundle.putString(ApiIntentExtraKey.StreetNumber.toValue(), entryText);
						break;
					case Pin:
						bundle.putString(ApiIntentExtraKey.pin.toValue(), entryText);
						break;
					case Name:
						bundle.putString(ApiIntentExtraKey.Name.toValue(), entryText);
						break;
					case SSN:
						bundle.putString(ApiIntentExtraKey.Ssn.toValue(), entryText);
						break;
				}
				// The product code comes from the launching intent. It is written again for every
				// valid field, but the value is always the same.
				bundle.putString(ApiIntentExtraKey.ProductCode.toValue(), getIntent().getStringExtra(ApiIntentExtraKey.ProductCode.toValue()));
			}
		}
		// Clearing the bundle is how failure is reported to the click handler, which only tests
		// isEmpty.
		if(!isFieldsValid) {
			bundle.clear();
		}
		return bundle;
	}

	private void setupLookupFields() {
		// The counter gives row ids 1, 2, 3… in list order. These ids are also the keys of
		// idLookupFieldMap.
		int linearLayoutIdCounter = 0;
		@SuppressWarnings("unchecked")
		List<ProductLookupField> productLookupFields = getIntent().getParcelableArrayListExtra("productLookupFields");
		if (productLookupFields != null) {
			for (ProductLookupField productLookupField : productLookupFields) {

				LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.add_bill_account_dynamic_form, null);

				linearLayoutIdCounter += 1;
				linearLayout.setId(linearLayoutIdCounter);

				idLookupFieldMap.put(linearLayout.getId(), productLookupField);
				TextView entryLabel = (TextView) linearLayout.findViewById(R.id.entry_label);
				entryLabel.setText(productLookupField.getEntryInstructions() + ":");
				EditText entryEditText = (EditText) linearLayout.findViewById(R.id.entry_edit_text);
				// The ids 2n + 100 for the entry box and 2n + 101 for the confirm box keep the two
				// boxes of each row apart. For example, row 1 uses 102 and 103, and row 2 uses 104
				// and 105.
				entryEditText.setId((linearLayoutIdCounter * 2) + 100);
				entryEditText.setHint(String.format(addBillFieldHintPattern, productLookupField.getEntryExample()));
				entryEditText.setTag(productLookupField);
				int inputType;
				ProductLookupType lookupType = productLookupField.getProductLookupType();
				// AccountNumber, PhoneNumber, ZipCode, StreetNumber, Pin and SSN get the phone
				// keypad. Name and any other type get a plain text keyboard.
				switch (lookupType) {
					case AccountNumber:
					case PhoneNumber:
					case ZipCode:
					case StreetNumber:
					case Pin:
					case SSN:
						inputType = InputType.TYPE_CLASS_PHONE;
						break;
					default:
						inputType = InputType.TYPE_CLASS_TEXT;
				}
				entryEditText.setInputType(inputType);
				// Masked fields hide their characters on screen. The value stored and sent is
				// still the plain text.
				if (productLookupField.isMasked()) {
					entryEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				// The confirm box is only made visible and given an id when double entry is
				// required. Validation looks for it by the same id.
				if (productLookupField.isDoubleEntryRequired()) {
					LinearLayout doubleEntryLayout = (LinearLayout) linearLayout.findViewById(R.id.double_entry_layout);
					doubleEntryLayout.setVisibility(View.VISIBLE);
					TextView doubleEntryLabel = (TextView) doubleEntryLayout.findViewById(R.id.double_entry_label);
					doubleEntryLabel.setText(String.format(getString(R.string.add_bill_account_double_entry_text), productLookupField.getName().toLowerCase()));
					EditText doubleEntryEditText = (EditText) doubleEntryLayout.findViewById(R.id.double_entry_edit_text);
					doubleEntryEditText.setId(((linearLayoutIdCounter * 2) + 101));
					doubleEntryEditText.setHint(String.format(addBillFieldHintPattern, productLookupField.getEntryExample()));
					doubleEntryEditText.setInputType(inputType);
					if (productLookupField.isMasked()) {
						doubleEntryEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}

				// Checks layout id to adjust Layout Params for RelativeLayout
				if (linearLayoutIdCounter > 1) {
					// Creates RelativeLayout Params for proper placement; each row is as tall as its
					// content, so the rows after it stay on screen
					RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Each row after the first is placed below the row whose id is one lower. For
					// example, row 3 goes below row 2.
					relativeParams.addRule(RelativeLayout.BELOW, linearLayout.getId() - 1);
					rootLayout.addView(linearLayout, relativeParams);
				} else {
					rootLayout.addView(linearLayout);
				}
			}
		}
	}
	/**
	 * Registered in onCreate and removed in onDestroy. Local broadcasts arrive on the main thread,
	 * so the dialogs and activity starts here run on the UI thread.
	 */
	protected BroadcastReceiver inquireBillPayAccountBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The flag is cleared before anything else, so the pending state ends even when the
			// authentication handler takes the reply.
			findingAccount = false;
			// When handleAuthenticationError reports the reply as handled, the rest is skipped,
			// including dismissing the progress dialog.
			if(!handleAuthenticationError(intent))
			{
				if (findAccountProgressDialog != null && findAccountProgressDialog.isShowing()) {
					findAccountProgressDialog.dismiss();
				}
				// A missing isSuccess extra counts as a failure.
				if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
					@SuppressWarnings("unchecked")
					ArrayList<InquireBillPayCustomerAccount> inquireBillPayCustomerAccounts = intent.getParcelableArrayListExtra("inquireBillPayCustomerAccounts");
					if (inquireBillPayCustomerAccounts != null && !inquireBillPayCustomerAccounts.isEmpty()) {
						String productName = getIntent().getStringExtra("KEY_PRODUCT_NAME");
						// With exactly one account, the account list is skipped and the user goes
						// straight to confirmation. With two or more, the whole list goes to the
						// selector.
						if (inquireBillPayCustomerAccounts.size() == 1) {
							Intent accountConfirmationIntent = new Intent(AddNewBillFormActivity.this, AddNewBillConfirmationActivity.class);
							accountConfirmationIntent.putExtra("inquireBillPayCustomerAccount", inquireBillPayCustomerAccounts.get(0));
							accountConfirmationIntent.putExtra("KEY_PRODUCT_NAME", productName);
							startActivity(accountConfirmationIntent);
						} else {
							Intent accountSelectorIntent = new Intent(AddNewBillFormActivity.this, AddNewBillAccountSelectorActivity.class);
							accountSelectorIntent.putExtra("KEY_PRODUCT_NAME", productName);
							accountSelectorIntent.putParcelableArrayListExtra("inquireBillPayCustomerAccounts", inquireBillPayCustomerAccounts);
							startActivity(accountSelectorIntent);
						}
					} else {
						// Both a null list and an empty list count as no accounts found. This
						// alert also closes the activity and logs an analytics event.
						QuickAlertCancelActivity(errorDialogTitle, addNewBillNoAccountsFoundError);
						TioAnalytics.instance.logEvent(getString(R.string.Flurry_ADDBILL_AccountNotFound));
					}
				} else {
					// A missing error code is read as GEN_InvalidRequest, so it ends up showing
					// the account-not-exist alert.
					TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_InvalidRequest.toValue()));
					if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
						createSessionExpiredAlertDialog();
					} else {
						QuickAlert(addIndexedBillErrorMessageTitle, addIndexedBillErrorMessage);
					}
				}
			}
		}
	};
	/**
	 * Restoring the cancel dialog just closes the activity, without showing anything.
	 */
	private void createCancelAlertDialog() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Used by the Cancel button as well. The caller gets RESULT_OK with KeyBackPressed set to
		// true rather than RESULT_CANCELED.
		Intent backIntent = new Intent();
		backIntent.putExtra(ApiIntentExtraKey.KeyBackPressed.toValue(), true);
		this.setResult(RESULT_OK, backIntent);
		this.finish();
	}
}
