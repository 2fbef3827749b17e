/*
 * Lets the user choose how to pay a bill, given an account and an amount from intent extras. On
 * first creation it requests the indexed payment methods, and it shows a progress dialog if the
 * manager is not yet initialized. Broadcasts are forwarded to the embedded payment-methods
 * fragment, and the dialog is closed on the "IndexedPaymentsUpdated" action. When an entry is
 * chosen, the amount is checked against the account's limits for that payment type. The "New Bank
 * Account" and "New Credit Card" entries then open the add screens. An existing method must also
 * be allowed for the account before the flow moves on to SelectPostingType. A newly added method
 * returned in onActivityResult goes straight to posting-time selection.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.BankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.payment.AddBank;
import com.zenderio.mobile.android.tioclient.ui.payment.AddCredit;
import com.zenderio.tablet.fragments.MyPaymentMethodsFragment;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class SelectPaymentMethod extends ManagedAlertDialogActivity {

	/**
	 * Request code used by selectPaymentMethod for startActivityForResult.
	 */
	public static final int REQUEST_CODE = 5432;

	public BillPayAccount account;
	public BigDecimal amount;

	@Override
	public void onBroadcastReceived(Intent intent)
	{
		// The fragment comes from the layout set in onCreate and is looked up by id on each
		// broadcast.
		MyPaymentMethodsFragment mFragment = (MyPaymentMethodsFragment) getSupportFragmentManager().findFragmentById(R.id.MyPaymentMethods);
		mFragment.receiveBroadcast(this, intent);

		// This action is the only place the dialog opened in onCreate is closed.
		if("IndexedPaymentsUpdated".equals(intent.getAction()))
			hideProgressDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.bill_select_payment_method);
		
		// Runs on first creation only, so a recreated activity does not request the methods again.
		if(savedInstanceState == null){
			ApiIntentServiceHelpers.getIndexedPaymentMethods(this);
			if(!IndexedPaymentManager.getInstance(this.getApplication()).isInitialized()){
				this.showProgressDialog("Please Wait");
			}
		}
		
		// Must run before the handler below is installed, because the handler reads account and
		// amount.
		this.getDataFromIntents();
		
		MyPaymentMethodsFragment mFragment = (MyPaymentMethodsFragment) getSupportFragmentManager().findFragmentById(R.id.MyPaymentMethods);
		mFragment.setPaymentMethodSelectedHandler(new MyPaymentMethodsFragment.PaymentMethodSelected() {

			@Override
			public void PaymentMethodSelected(PaymentMethod mPaymentMethod) {
				
				// The add-new entries are recognised by their index strings. A bank is added only
				// if the amount is within the BankACH limits. When it is out of range,
				// isAmountExceeded decides whether the maximum or the minimum message is shown.
				if(mPaymentMethod.getIndex().equals("New Bank Account")){

					boolean isAmountEnteredValid = account.isAmountInRange(SourcePaymentTypeEnum.BankACH, amount.doubleValue());
					boolean isMaximumAmountExceeded = account.isAmountExceeded(SourcePaymentTypeEnum.BankACH, amount.doubleValue());
					double allowedMaximumPaymentValue = account.getMaximumPayment(SourcePaymentTypeEnum.BankACH);
					double allowedMinimumPaymentValue = account.getMinimumPayment(SourcePaymentTypeEnum.BankACH);
					
					if(!isAmountEnteredValid)
					{
						showAmountError(isMaximumAmountExceeded, allowedMaximumPaymentValue, allowedMinimumPaymentValue);
					}
					else
					{
						AddBank.getBankInfo(SelectPaymentMethod.this, account);
					}
				}
				else if(mPaymentMethod.getIndex().equals("New Credit Card")){
					
					// Same range check with the CreditCard limits. AddCredit is started without
					// the account.
					boolean isAmountEnteredValid = account.isAmountInRange(SourcePaymentTypeEnum.CreditCard, amount.doubleValue());
					boolean isMaximumAmountExceeded = account.isAmountExceeded(SourcePaymentTypeEnum.CreditCard, amount.doubleValue());
					double allowedMaximumPaymentValue = account.getMaximumPayment(SourcePaymentTypeEnum.CreditCard);
					double allowedMinimumPaymentValue = account.getMinimumPayment(SourcePaymentTypeEnum.CreditCard);
					
					if(!isAmountEnteredValid)
					{
						showAmountError(isMaximumAmountExceeded, allowedMaximumPaymentValue, allowedMinimumPaymentValue);
					}
					else
					{
						AddCredit.getCreditCard(SelectPaymentMethod.this);
					}
				}
				else{
					
					SourcePaymentTypeEnum sourcePaymentType = mPaymentMethod.getSourcePaymentType();
					
					// A payment type the account does not accept stops here with an alert naming
					// the app, before any limit check.
					if(!account.canPayWith(sourcePaymentType))
					{
						// let user know this payment type cannot be used with this bill payment account
						switch(sourcePaymentType)
						{
							case BankACH:
								
								QuickAlert(getString(R.string.error_payment_disabled_title),
										String.format(getString(R.string.error_payment_disabled_bank_ach_body_format), getString(R.string.app_name)));
								
								break;
								
							case CreditCard:
								
								QuickAlert(getString(R.string.error_payment_disabled_title),
										String.format(getString(R.string.error_payment_disabled_credit_card_body_format), getString(R.string.app_name)));
								
								break;
							
							default:
								
								QuickAlert(getString(R.string.error_payment_disabled_title), "Unsupported payment method");
								
								break;
						}
					}
					else
					{
						// Limits for the method's own type are checked first. Only a valid amount
						// logs the card or bank analytics event and moves on.
						boolean isAmountEnteredValid = account.isAmountInRange(sourcePaymentType, amount.doubleValue());
						boolean isMaximumAmountExceeded = account.isAmountExceeded(sourcePaymentType, amount.doubleValue());
						double allowedMaximumPaymentValue = account.getMaximumPayment(sourcePaymentType);
						double allowedMinimumPaymentValue = account.getMinimumPayment(sourcePaymentType);
						
						if(!isAmountEnteredValid)
						{
							showAmountError(isMaximumAmountExceeded, allowedMaximumPaymentValue, allowedMinimumPaymentValue);
						}	
						else
						{
							if (mPaymentMethod instanceof CardPaymentMethod){
								TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_SelectCredit));
							}else if (mPaymentMethod instanceof BankAccountPaymentMethod){
								TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_SelectBank));							
							}
							
							SelectPostingType.selectPostingTime(SelectPaymentMethod.this, account, mPaymentMethod, amount);
						}
					}
				}
			}
		});

	}

	/**
	 * Shows the maximum message when the amount exceeds the limit, otherwise the minimum message.
	 * Both use US dollar format whatever the device locale, so a maximum of 2500 appears as
	 * $2,500.00.
	 */
	private void showAmountError(boolean isMaximumAmountExceeded, double allowedMaximumPaymentValue, double allowedMinimumPaymentValue)
	{
		NumberFormat paymentFormatter = NumberFormat.getCurrencyInstance(Locale.US);
		
		String errorMessage = "";
		
		if(isMaximumAmountExceeded)
		{
			errorMessage = String.format(getString(R.string.error_max_allowable_payment_amount_exceeded), paymentFormatter.format(allowedMaximumPaymentValue));
		}
		else
		{
			errorMessage = String.format(getString(R.string.error_min_allowable_payment_amount), paymentFormatter.format(allowedMinimumPaymentValue));  
		}
		
		QuickAlert(errorDialogTitle, errorMessage);
	}
	
	public static void selectPaymentMethod(Activity target, BillPayAccount account, BigDecimal amount){
		// Both values are required, because the selection handler calls methods on account and
		// amount without null checks.
		if (account == null || amount == null){
			throw new IllegalArgumentException("Account and Amount required");	
		}

		Intent i = new Intent(target, SelectPaymentMethod.class);
		i.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(), account);
		i.putExtra(ApiIntentExtraKey.Amount.toValue(), amount);
		target.startActivityForResult(i, REQUEST_CODE);
	}

	private void getDataFromIntents(){
		this.account = getIntent().getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue());
		this.amount = (BigDecimal) getIntent().getSerializableExtra(ApiIntentExtraKey.Amount.toValue());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of adding a new bank account or credit card
		if ((requestCode == 1 && resultCode == Activity.RESULT_OK) ||
			(requestCode == 1 && resultCode == Activity.RESULT_OK)){
			// A PaymentMethod returned by the add screen goes straight to posting-time selection.
			// Without one, the indexed payment database is updated instead.
			if(data != null){
				PaymentMethod mMethod = data.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue());
				if(mMethod != null){
					
					SelectPostingType.selectPostingTime(this, account, mMethod, amount);
					
					return;
				}
			}

			IndexedPaymentManager.getInstance((Application)this.getApplicationContext()).updateDatabase();
		}
		else {
			// Any other request or result goes to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
