/*
 * Confirms a bill payment's fee with the user before the payment preview. selectPostingTime is the
 * entry point: it shows an alert if the account cannot pay with the chosen source, goes straight
 * to the preview with a zero fee when posting types may be skipped, or otherwise starts this
 * activity for a result. onCreate shows a progress dialog, renders the account and requests a
 * product configuration for each product in the account's group. The receiver turns each
 * successful reply into a fee and reveals the disclaimer. YES continues to the preview only once a
 * fee has been computed, and NO finishes with RESULT_CANCELED.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProductSummaryDatabase;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.bills.data.ProductConfiguration;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class FeeDisclaimer extends ManagedAlertDialogActivity {

	private Button cancelButton;
	private Button nextButton;
	private TextView continue_text;
	private TextView fee_disclaimer;
	/**
	 * Holds the most recent configuration received; each successful reply replaces it.
	 */
	ProductConfiguration mConfiguration = null;
	ContentResolver cr;
	private NumberFormat formatter;
	BigDecimal amount;
	BigDecimal fee_amount;
	PaymentMethod method;
	BillPayAccount account;
	/**
	 * Gates the YES button and is set only after a fee has been shown.
	 */
	private boolean retrieve_fee_succeed;
	/**
	 * Callers receive this activity's result under this request code.
	 */
	public static final int REQUEST_CODE = 5488;

	private final String cancelButtonLabel = "NO";
	private final String nextButtonLabel = "YES";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress dialog is hidden only when a fee is computed.
		showProgressDialog("Please Wait");
		cr = this.getContentResolver();

		this.setContentView(R.layout.bill_fee_disclaimer);
		nextButton = (Button) findViewById(R.id.submitButton);
		cancelButton = (Button) findViewById(R.id.altActionButton);
		fee_disclaimer = (TextView) findViewById(R.id.fee_decliaimer);
		continue_text = (TextView) findViewById(R.id.continue_text);

		// Both texts stay hidden until a fee is available.
		fee_disclaimer.setVisibility(View.GONE);
		continue_text.setVisibility(View.GONE);

		configureFormButtons();

		formatter = NumberFormat.getCurrencyInstance();
		// These keys match those written by selectPostingTime.
		account = getIntent().getParcelableExtra(
				ApiIntentExtraKey.BillPayAccounts.toValue());
		method = getIntent().getParcelableExtra(
				ApiIntentExtraKey.PaymentMethod.toValue());
		amount = (BigDecimal) getIntent().getSerializableExtra(
				ApiIntentExtraKey.Amount.toValue());

		ViewGroup myGroup = (ViewGroup) findViewById(R.id.view_bill_section);
		if (account != null) {

			try {
				account.ApplyToViewGroup(myGroup);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// One configuration request goes out per product row, and each reply reaches the receiver
		// separately, so the last successful reply sets the fee shown. Exceptions from the query
		// or the loop are caught and only printed.
		try {
			Cursor c = ProductSummaryDatabase
					.query_other_products_in_group(account);
			while (c.moveToNext()) {
				String product_code = c
						.getString(c
								.getColumnIndex("product_code"));
				ApiIntentServiceHelpers.getProductConfiguration(this,
						product_code);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Handle broadcasts
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mProductInformationRetrieved,
				new IntentFilter(ApiActionTask.GetProductConfiguration
						.toString()));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistered on pause, matching the registration in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mProductInformationRetrieved);
	}

	private BroadcastReceiver mProductInformationRetrieved = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (handleAuthenticationError(intent))
				return;

			if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(),
					false)) {
				mConfiguration = intent
						.getParcelableExtra(ApiIntentExtraKey.ProductConfig
								.toValue());

				populateViewWithFees(mConfiguration);

			} else {
				populateViewWithError();
			}
		}

		// The fee comes from the configuration for the amount and the payment source's type and
		// subtype. It is formatted as currency for the default locale and inserted into the
		// disclaimer text.
		private void populateViewWithFees(ProductConfiguration mConfiguration) {
			Log.i("Product Info Retrieved", mConfiguration.getProductCode());

			// Stored so that YES can pass the same fee to the preview.
			fee_amount = mConfiguration.GetFeeAmount(amount,
					method.getSourcePaymentType(),
					method.getSourcePaymentSubType());
			String fee_text = formatter.format(mConfiguration.GetFeeAmount(
					amount, method.getSourcePaymentType(),
					method.getSourcePaymentSubType()));
			String fee_disclaimer_text = String.format(
					getString(R.string.fee_disclaimer_text), fee_text);

			fee_disclaimer.setText(fee_disclaimer_text);

			hideProgressDialog();
			retrieve_fee_succeed = true;
			fee_disclaimer.setVisibility(View.VISIBLE);
			continue_text.setVisibility(View.VISIBLE);

		}

		// The text is set but the views stay hidden, so the user does not see it.
		// retrieve_fee_succeed is reset so YES does nothing. A fee already shown from an earlier
		// reply stays, with YES enabled.
		private void populateViewWithError() {
			if (retrieve_fee_succeed)
				return;
			fee_disclaimer.setText("error");
			retrieve_fee_succeed = false;
		}
	};

	/**
	 * The payment continues when the account is null or accepts the method's source type. If the
	 * account is present but refuses that type, an alert is shown instead, which requires the
	 * activity to be a ManagedAlertDialogActivity.
	 */
	public static void selectPostingTime(Activity activity,
			BillPayAccount account, PaymentMethod method, BigDecimal amount) {
		if (!(account != null && !account.canPayWith(method
				.getSourcePaymentType()))) {
			// If there is a system configuration that will allow skipping
			// of posting-type selection, go straight to the preview
			if (TioClientApplication.getInstance()
					.allowSkippingOfPostingTypes()) {
				// When posting types may be skipped, the disclaimer is bypassed and the fee passed
				// on is zero.
				PreviewBillPayment.ShowBillPaymentPreview(activity, account,
						method, amount, new BigDecimal(0));
			} else {
				Intent i = new Intent(activity, FeeDisclaimer.class);
				i.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(), account);
				i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), method);
				i.putExtra(ApiIntentExtraKey.Amount.toValue(), amount);
				// Started for a result so the calling activity learns of a cancel through
				// REQUEST_CODE.
				activity.startActivityForResult(i, REQUEST_CODE);
			}
		} else {
			((ManagedAlertDialogActivity) activity)
					.QuickAlert(
							activity.getString(R.string.error_payment_disabled_title),
							String.format(
									activity.getString(R.string.error_payment_disabled_bank_ach_body_format),
									activity.getString(R.string.app_name)));
		}
	}

	protected void configureFormButtons() {
		nextButton.setText(nextButtonLabel);
		cancelButton.setText(cancelButtonLabel);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// YES proceeds only after a fee was computed; otherwise it just logs the product
				// code if a configuration exists.
				if (retrieve_fee_succeed) {
					PreviewBillPayment.ShowBillPaymentPreview(FeeDisclaimer.this, account,
							method, amount, fee_amount);
				} else if (mConfiguration != null) {
					Log.i("next clicked", mConfiguration.getProductCode());
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// NO reports cancellation to the caller and closes the screen.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
}
