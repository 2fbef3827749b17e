/*
 * Shows a bill's account summary and one posting-type button for each product in the account's
 * group, then fills in each button's fee as product configurations arrive by local broadcast.
 * onCreate reads the account, payment method and amount from the intent extras; createButtons tags
 * each button with its product code and sends one configuration request per product. The receiver,
 * registered only between onResume and onPause, finds the matching button by that tag and shows
 * either the computed fee or an error. The static selectPostingTime decides whether this screen
 * opens at all, or whether the flow goes to an alert, the payment preview or a fee disclaimer
 * instead.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.ProductPostingTimeType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProductSummaryDatabase;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.bills.data.ProductConfiguration;
import com.zenderio.mobile.android.tioclient.ui.views.FeesTextView;
import com.zenderio.mobile.android.tioclient.ui.views.PostingTypeButton;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class SelectPostingType extends ManagedAlertDialogActivity {

	/**
	 * Request code used only by the last branch of selectPostingTime; callers compare it in
	 * onActivityResult to recognise this screen's result.
	 */
	public static final int REQUEST_CODE = 5433;

	/**
	 * Holds the posting-type buttons; each child's tag is its product code, which is how the
	 * receiver finds the button for a broadcast.
	 */
	LinearLayout mPostingTypes;

	ContentResolver cr;

	BillPayAccount account;
	PaymentMethod method;
	BigDecimal amount;
	/**
	 * Overwritten by every successful broadcast, so it holds only the configuration of the product
	 * that answered last.
	 */
	ProductConfiguration mConfiguration = null;

	private NumberFormat formatter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cr = getContentResolver();

		setContentView(R.layout.bill_select_posting_type);

		mPostingTypes = (LinearLayout) findViewById(R.id.posting_types);

		// Uses the device's default locale, so fees are shown in that locale's currency style.
		formatter = NumberFormat.getCurrencyInstance();
		account = getIntent().getParcelableExtra(
				ApiIntentExtraKey.BillPayAccounts.toValue());
		method = getIntent().getParcelableExtra(
				ApiIntentExtraKey.PaymentMethod.toValue());
		// Read as a Serializable because BigDecimal implements Serializable, not Parcelable.
		amount = (BigDecimal) getIntent().getSerializableExtra(
				ApiIntentExtraKey.Amount.toValue());

		ViewGroup parent = (ViewGroup) findViewById(R.id.view_bill_section);

		if (account != null) {
			// A failure while filling the summary section is printed and ignored so the screen
			// still opens.
			try {
				account.ApplyToViewGroup(parent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Any failure in the query or while building buttons is printed and leaves the button
			// list as it got.
			Cursor c = ProductSummaryDatabase
					.query_other_products_in_group(account);
			createButtons(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Register for API actions.
	 */
	@Override
	public void onResume() {
		// Paired with the unregister in onPause, so the receiver is only attached while the
		// activity is in the foreground.
		super.onResume();
		// Register for our intent.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mProductInformationRetrieved,
				new IntentFilter(ApiActionTask.GetProductConfiguration
						.toString()));
	}

	/**
	 * Unregister for API actions.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mProductInformationRetrieved);
	}

	/**
	 * Broadcast for product configuration results; fills in the fees of the
	 * matching posting type button.
	 */

	private BroadcastReceiver mProductInformationRetrieved = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String product_code;
			ViewGroup v;

			// When handleAuthenticationError returns true the intent is left to it and no button
			// is updated.
			if (!handleAuthenticationError(intent)) {

				// A missing success extra defaults to false and is handled as a failure.
				if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess
						.toValue(), false) == true) {

					mConfiguration = intent
							.getParcelableExtra(ApiIntentExtraKey.ProductConfig
									.toValue());

					// On success the product code comes from the configuration itself; the failure
					// branch reads it from a separate ProductCode extra instead.
					product_code = mConfiguration.getProductCode();

					v = (ViewGroup) mPostingTypes.findViewWithTag(product_code);

					populateViewWithFees(v, mConfiguration);

				} else {

					product_code = intent
							.getStringExtra(ApiIntentExtraKey.ProductCode
									.toValue());

					v = (ViewGroup) mPostingTypes.findViewWithTag(product_code);

					populateViewWithError(v);

				}

			}

		}

		// The fee is computed from the screen's amount and the method's source payment type and
		// subtype; the same value goes to setFees and, formatted as currency, to the visible text,
		// so a fee of 1.5 shows as "$1.50" under a US locale.
		private void populateViewWithFees(ViewGroup v,
				ProductConfiguration mConfiguration) {

			((FeesTextView) v.findViewById(R.id.summarized_fees))
					.setFees(mConfiguration.GetFeeAmount(amount, method
							.getSourcePaymentType(), method
							.getSourcePaymentSubType()));
			((FeesTextView) v.findViewById(R.id.summarized_fees))
					.setText(formatter.format(mConfiguration.GetFeeAmount(
							amount, method.getSourcePaymentType(),
							method.getSourcePaymentSubType())));
			Log.i("Product Info Retrieved", mConfiguration.getProductCode());
		}

		// Both null checks let an error for a product with no matching button or fee view pass
		// without effect.
		private void populateViewWithError(ViewGroup v) {

			if (v != null && v.findViewById(R.id.summarized_fees) != null) {
				((FeesTextView) v.findViewById(R.id.summarized_fees))
						.setText("error");
			}

		}
	};

	/**
	 * Checks run in order: a method the account cannot pay with raises an alert and starts
	 * nothing; otherwise the application's skip settings decide between the preview, the fee
	 * disclaimer and this screen.
	 */
	public static void selectPostingTime(Activity activity,
			BillPayAccount account, PaymentMethod method, BigDecimal amount) {

		// check that the account accepts this payment method
		if (account != null
				&& !account.canPayWith(method.getSourcePaymentType())) {
			((ManagedAlertDialogActivity) activity).QuickAlert(activity
					.getString(R.string.error_payment_disabled_title), String
					.format(activity
							.getString(R.string.error_payment_disabled_bank_ach_body_format),
							activity.getString(R.string.app_name)));
		} else if (TioClientApplication.getInstance()
				.allowSkippingOfPostingTypes()) {
			// Skipping posting types goes straight to the preview with a zero fee.
			PreviewBillPayment.ShowBillPaymentPreview(activity, account,
					method, amount, new BigDecimal(0));
		} else if (TioClientApplication.getInstance()
				.allowSkippingOfPostingTypesWithFeeDisclaimer()) {
			Intent i = new Intent(activity, FeeDisclaimer.class);
			i.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(), account);
			i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), method);
			i.putExtra(ApiIntentExtraKey.Amount.toValue(), amount);
			// The disclaimer is started with its own request code, not REQUEST_CODE, so callers must
			// handle both codes.
			activity.startActivityForResult(i, FeeDisclaimer.REQUEST_CODE);
		} else {
			// The extra keys here must match the ones onCreate reads.
			Intent i = new Intent(activity, SelectPostingType.class);
			i.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(), account);
			i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), method);
			i.putExtra(ApiIntentExtraKey.Amount.toValue(), amount);
			activity.startActivityForResult(i, REQUEST_CODE);
		}

	}

	/**
	 * For each cursor row, builds a button with the row's posting type and minimum and maximum
	 * quantity, gives it the account and product code, adds it and sends a configuration request
	 * for that product; the replies come back later through the receiver. The progress dialog is
	 * hidden as soon as the loop ends, before any fee has arrived.
	 */
	public void createButtons(Cursor c) {

		showProgressDialog("Please Wait");

		while (c.moveToNext()) {
			PostingTypeButton mButton = new PostingTypeButton(this);
			// The tag must equal the product code the broadcast carries, or the receiver cannot
			// find this button.
			mButton.setTag(c.getString(c.getColumnIndex("product_code")));
			mButton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mButton.setType(ProductPostingTimeType.fromValue(c.getInt(c
					.getColumnIndex("product_posting_type"))), c.getInt(c
					.getColumnIndex("product_posting_min_quantity")),
					c.getInt(c.getColumnIndex("product_posting_max_quantity")));
			mButton.acquireAccount(account);
			mButton.changeProductCode(c.getString(c
					.getColumnIndex("product_code")));
			mPostingTypes.addView(mButton);
			ApiIntentServiceHelpers.getProductConfiguration(this,
					c.getString(c.getColumnIndex("product_code")));
		}

		if (getString(R.string.ONE_POSTING_OPTION_AND_NO_FEES)
				.equalsIgnoreCase("true")) {

		}

		hideProgressDialog();
	}

	public PaymentMethod getMethod() {
		return method;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public ViewGroup getButtonSection() {
		return mPostingTypes;
	}

	/** Get the broadcast receiver object. */
	public BroadcastReceiver getProductConfigBroadcastReceiver() {
		return mProductInformationRetrieved;
	}
}
