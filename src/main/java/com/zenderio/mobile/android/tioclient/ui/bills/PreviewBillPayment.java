/*
 * Shows a bill payment for review before it is submitted. The account, payment method, amount and
 * fee come in through intent extras. The bill details and the pay button stay hidden until
 * presentData runs. When the tax-service flag is on and no quote is held, onStart shows a progress
 * dialog and requests a payment quote. The local broadcast receiver registered in onStart stores
 * the reply and renders the screen. The quote is kept in the saved-state bundle, so a recreated
 * screen renders without asking again. The pay button passes every value, including the quote, on
 * to FinalizeBill.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;
import com.zenderio.mobile.android.tioclient.ui.bills.data.ProductConfiguration;
import com.zenderio.mobile.android.tioclient.ui.views.FinancialIconView;
import com.zenderio.mobile.android.tioclient.ui.views.ProductCodeImageView;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class PreviewBillPayment extends ManagedAlertDialogActivity {

	/**
	 * Request code used by ShowBillPaymentPreview when it starts this screen for a result, so the
	 * caller can match the reply in its own onActivityResult.
	 */
	public static final int REQUEST_CODE = 19873;

	public BillPayAccount account;
	public PaymentMethod method;
	public BigDecimal amount;
	public BigDecimal fees;
	private ProductCodeImageView product_code;

	TextView accountNumber;
	TextView fees_tv;
	TextView amount_tv;
	TextView total_tv;

	Button pay_bill_button;

	TextView cardName;
	TextView cardSummary;
	FinancialIconView cardIcon;

	LinearLayout mTaxSection;

	ProductConfiguration mConfiguration = null;

	private View billInfoView;

	@Inject
	LayoutInflater mInflater;

	ViewGroup extra_fee_row;

	boolean useTaxService = false;

	/**
	 * Handles the GetPaymentQuote reply. The progress dialog is hidden in both outcomes. On
	 * failure it calls QuickAlertCancelActivity and returns without rendering, so the review stays
	 * hidden. On success it stores the quote and renders.
	 */
	BroadcastReceiver mTaxesRetrieved = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hideProgressDialog();
			boolean success = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
			if(!success){
				QuickAlertCancelActivity("Tax lookup failed", "Unable to retrieve a tax quote at this time");
				return;
			}
			mQuote = intent.getParcelableExtra(ApiIntentExtraKey.Quote.toValue());
			PreviewBillPayment.this.presentData();
		}
	};
	/**
	 * Null until a quote arrives or is restored. While it is null, the total excludes tax and the
	 * tax section is left untouched.
	 */
	private TaxPaymentQuote mQuote;

	NumberFormat currencyFormatter;
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout.
	 */
	private void bindViews(){
		this.fees_tv = (TextView) findViewById(R.id.fees);
		this.total_tv = (TextView) findViewById(R.id.total);
		this.amount_tv = (TextView) findViewById(R.id.payment_amount);
		this.pay_bill_button = (Button) findViewById(R.id.pay_bill_button);

		this.cardName = (TextView) findViewById(R.id.card_nickname);
		this.cardSummary = (TextView) findViewById(R.id.card_summary);
		this.billInfoView = findViewById(R.id.bill_info);
		this.cardIcon = (FinancialIconView) findViewById(R.id.card_icon);
		this.accountNumber = (TextView) findViewById(R.id.accountNumber);
		
		this.mTaxSection = (LinearLayout) findViewById(R.id.TaxBlock); 
		this.billInfoView = findViewById(R.id.bill_info);
		this.extra_fee_row = (ViewGroup) findViewById(R.id.extra_fee_row);
		
		this.product_code = (ProductCodeImageView) findViewById(R.id.product_code);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only fills fields from the extras, so it is safe before the layout exists. Rendering
		// happens later, in presentData.
		this.getDataFromIntent();
		TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_ConfirmInfo));

		// Uses the device's default locale for every amount on this screen.
		this.currencyFormatter = NumberFormat.getCurrencyInstance();

		this.setContentView(R.layout.bill_view_payment_review);

		bindViews();
		// Both views stay hidden until presentData runs, so no partial review is shown while a
		// quote is pending.
		billInfoView.setVisibility(View.INVISIBLE);
		pay_bill_button.setVisibility(View.INVISIBLE);
		
		// The extra fee row is visible only when fee splitting is enabled. assignInitialValues
		// fills its value when the split returns a second part.
		if(TioClientApplication.getInstance().mFeeSplitter.isEnabled())
			extra_fee_row.setVisibility(View.VISIBLE);
		else
			extra_fee_row.setVisibility(View.GONE);

		
		// A restored quote makes onStart skip the lookup and render straight away.
		if (savedInstanceState != null){
			mQuote = savedInstanceState.getParcelable(ApiIntentExtraKey.Quote.toValue());
		}

		// The tax lookup is enabled only when the string resource equals exactly "true".
		useTaxService = this.getString(R.string.USE_TAX_SERVICE).equals("true");
	}

	/**
	 * Fills every value, the listener, the card and the tax rows first, and only then reveals the
	 * views.
	 */
	private void presentData(){
		this.assignInitialValues();
		this.bindButtons();
		this.assignCardDetails();
		this.showTaxData();
		this.billInfoView.setVisibility(View.VISIBLE);
		this.pay_bill_button.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(ApiIntentExtraKey.Quote.toValue(), mQuote);
	}

	/**
	 * The receiver is registered here, and only here, because onStop unregisters it, and each
	 * return to the foreground must be able to receive a result.
	 */
	@Override
	public void onStart() {
		super.onStart();
		//register and start the tax service
		LocalBroadcastManager.getInstance(this).registerReceiver(mTaxesRetrieved, new IntentFilter(ApiActionTask.GetPaymentQuote.name()));

		// Renders at once when the tax service is off or a quote is already held. Because this
		// runs on each onStart, the views are filled again every time the screen returns to the
		// foreground.
		if (!useTaxService || mQuote != null){
			presentData();
			return;
		}		
		
		showProgressDialog("Loading");
		// Sends the fees, account and method. The result comes back through mTaxesRetrieved.
		ApiIntentServiceHelpers.getPaymentQuote(this, fees, account, method);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTaxesRetrieved);
	}

	private void bindButtons(){
		this.pay_bill_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mQuote is null here whenever the tax service is off.
				FinalizeBill.StartFinalizeBill(PreviewBillPayment.this, account, method, amount, fees, mQuote);
			}
		});
	}

	/**
	 * Reads the keys written by ShowBillPaymentPreview. amount and fees must not be null, because
	 * assignInitialValues calls add on them.
	 */
	private void getDataFromIntent(){
		this.account = getIntent().getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue());
		this.method = getIntent().getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue());
		this.amount = (BigDecimal) getIntent().getSerializableExtra(ApiIntentExtraKey.Amount.toValue());
		this.fees = (BigDecimal) getIntent().getSerializableExtra(ApiIntentExtraKey.Fees.toValue());
	}

	private void assignInitialValues(){
		

		ViewGroup parent = (ViewGroup) findViewById(R.id.view_bill_section);
		if(account != null)
			this.account.ApplyToViewGroup(parent);
		
		
		if(this.mQuote != null){
			// Total is fees + amount + total tax. For example, 1.50 + 20.00 + 0.30 gives 21.80,
			// which is converted to a double and formatted as currency.
			this.total_tv.setText(this.currencyFormatter.format(this.fees.add(this.amount).add(mQuote.totalTax()).doubleValue()));
		}else{
			this.total_tv.setText(this.currencyFormatter.format(this.fees.add(this.amount).doubleValue()));
		}
		this.amount_tv.setText(this.currencyFormatter.format(this.amount.doubleValue()));
		
		
		// Index 0 of the split is shown in the main fee row. Index 1, when present, goes to the
		// extra fee row.
		BigDecimal[] fee_values =  TioClientApplication.getInstance().mFeeSplitter.getSplitValues(this.fees);
		
		// When the main fee is zero, the grandparent of the fee text, its row, is hidden; the fee
		// text is set only when the fee is non-zero.
		if(fee_values[0].doubleValue() == 0.0)
			((View)this.fees_tv.getParent().getParent()).setVisibility(View.GONE);
		else
			this.fees_tv.setText(this.currencyFormatter.format(fee_values[0].doubleValue()));
		
		// With a single-element split the extra row keeps its layout text.
		if(fee_values.length > 1)
			((TextView)findViewById(R.id.extra_fee_row_value)).setText(this.currencyFormatter.format(fee_values[1].doubleValue()));
	}

	/**
	 * Requires a non-null method, taken from the intent.
	 */
	private void assignCardDetails(){
		// set the nickname for the selected payment method
		this.cardName.setText(this.method.GetNickName());

		// set the card number
		this.cardSummary.setText(this.method.GetPrintableAccountNumber());

		// set the card icon
		if (this.method.getSourcePaymentSubType().name().equalsIgnoreCase("undefined")) {
			// A subtype named "undefined", in any letter case, gets the icon text "bank". Every
			// other subtype passes its enum name as the icon text.
			this.cardIcon.setText("bank");
		} else {
			this.cardIcon.setText(this.method.getSourcePaymentSubType().name());
		}
	}
	
	/**
	 * Writes the extras under the same keys that getDataFromIntent reads.
	 */
	public static void ShowBillPaymentPreview(Activity target, BillPayAccount account, PaymentMethod method, BigDecimal amount, BigDecimal fee){
		Intent i = new Intent(target, PreviewBillPayment.class);
		i.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(), account);
		i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), method);
		i.putExtra(ApiIntentExtraKey.Amount.toValue(), amount);
		i.putExtra(ApiIntentExtraKey.Fees.toValue(), fee);
		target.startActivityForResult(i, REQUEST_CODE);
	}

	@Deprecated
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from a screen started here returns to the dashboard. Any other result
		// leaves this review open.
		if(resultCode == Activity.RESULT_OK) {
			returnToTarget(TioClientDashboard.class.getName());
		}
	}

	public Button getAcceptButton(){
		return this.pay_bill_button;
	}

	private double tax = 0;

	private void showTaxData() {

		// Without a quote the tax section keeps its layout state.
		if(mQuote == null)
			return;
		mQuote.apply(mTaxSection);
	}
}
