package com.zenderio.mobile.android.tioclient.ui.bills;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Payment amount entry for one BillPayAccount passed as the BillPayAccounts extra; a valid amount
 * goes on to SelectPaymentMethod.
 */
public class PayBill extends ManagedAlertDialogActivity {

	public static final int REQUEST_CODE = 174;

	BillPayAccount account;
	EditText mPaymentAmount;
	Button selectPaymentMethod;

	@Inject
	private InputMethodManager inputMethodManager;

	
	private void bindViews() {
		mPaymentAmount = (EditText) findViewById(R.id.payment_amount);
		selectPaymentMethod = (Button) findViewById(R.id.select_payment_method);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_pay);
		
		// TODO: deal with null intent extra
		account = getIntent().getParcelableExtra(
				ApiIntentExtraKey.BillPayAccounts.toString());

		printGroups();
		
		bindViews();
		setupViews();
		// Must run after bindViews because it writes into mPaymentAmount.
		setAmountPresentment();
		// With forceFullPayment the amount entry is skipped and the full amount due goes straight
		// to payment method selection, once: a recreated screen finds it open already. An amount
		// due that is not a number leaves the entry to the user.
		if (savedInstanceState == null && SettingsHelper.forceFullPayment()
				&& !Double.isNaN(account.getTotalAmountDue())) {
			SelectPaymentMethod.selectPaymentMethod(this, account,
					BigDecimal.valueOf(account.getTotalAmountDue()));
		}
		
		

	}
//GET GROUPS START	
	// prints every row of the groups table to standard output
	private void printGroups(){
		Cursor Groups = TioClientApplication.getInstance().getDatabase().rawQuery("SELECT * FROM groups",null);

		while(Groups.moveToNext())
		{
		    for(int i=0;i<Groups.getColumnCount();i++)
		    {
		        System.out.print( Groups.getString(i) + " ");
		    }
		    System.out.println();
		}
		Groups.close();
	}
//GET GROUPS END	
	private void setupViews() {
		ViewGroup parent = (ViewGroup) findViewById(R.id.view_bill_section);
		if (account != null) {
			account.ApplyToViewGroup(parent);
		}
		selectPaymentMethod.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(
						mPaymentAmount.getWindowToken(), 0);
				if (Validate()) {
					
					TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_PaymentAmount));
					SelectPaymentMethod.selectPaymentMethod(PayBill.this,
							account,
							new BigDecimal(mPaymentAmount.getText().toString()));
				}
			}
		});
	}

	private void setAmountPresentment() {
		// format does not allow leading 0's etc
		if (!Double.isNaN(account.getTotalAmountDue())) {
			// Two fixed decimals without grouping and with a point, so 1234.5 shows as "1234.50"
			// in any locale and can be read back by BigDecimal.
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			nf.setGroupingUsed(false);
			// Zero or negative amounts due leave the field empty so the user has to type one.
			if (account.getTotalAmountDue() > 0)
				mPaymentAmount.setText(nf.format(account.getTotalAmountDue()));
			else
				mPaymentAmount.setText("");
		} else
			mPaymentAmount.setText("");
	}

	/**
	 * Accepts only text that parses as a number greater than zero; empty, zero, negative or
	 * unparseable input sets the field error and returns false.
	 */
	protected boolean Validate() {
		boolean valid = false;

		// check payment amount empty and >0
		String paymentAmount = mPaymentAmount.getText()
				.toString();
		try {
			if (TextUtils.isEmpty(paymentAmount)
					|| Float.parseFloat(mPaymentAmount.getText().toString()) <= 0) {

				mPaymentAmount
						.setError(getString(R.string.error_empty_payment_amount));
			} else {
				valid = true;
			}
		} catch (NumberFormatException e) {
			mPaymentAmount
					.setError(getString(R.string.error_empty_payment_amount));
		}

		return valid;
	}

	public EditText getPaymentAmount() {
		return mPaymentAmount;
	}

	/**
	 * Starts this screen with REQUEST_CODE 174 so the caller can match the result.
	 */
	public static void payBill(Activity activity, BillPayAccount account) {
		Intent i = new Intent(activity, PayBill.class);
		i.putExtra(ApiIntentExtraKey.BillPayAccounts.toString(), account);
		activity.startActivityForResult(i, REQUEST_CODE);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Under forceFullPayment this screen has nothing to show once payment selection returns,
		// so it closes whatever the result.
		if (SettingsHelper.forceFullPayment())
			finish();
	}

}
