package com.zenderio.mobile.android.tioclient.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.TaxPaymentQuote;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.BankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.CardPaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedBankAccountPaymentMethod;
import com.zenderio.mobile.android.tioclient.nonindexedpayments.methods.NonIndexedCardPaymentMethod;
import com.zenderio.mobile.android.tioclient.service.TransactionHelpers.ProcessIndexedBillPaymentComplete;
import com.zenderio.mobile.android.tioclient.service.TransactionHelpers.ProcessIndexedCardPaymentComplete;

import java.math.BigDecimal;

/**
 * TransactionService manages the active state of transactions and sends out intents.
 * 
 * Usage: TransactionService has an observable state that can answer the following questions.
 * 1. What is the current state of the transaction. TransactionState. 
 * 2. Get the error with the payment intent.
 * 3. Get the error with the bill pay account during the process of updating Tio.
 * 
 * This is a service based on the Started Service Model. Refer to Android dev portal for more info.
 */
public class TransactionService extends Service {
	
	public static final String BROADCAST_TRANSACTION_SERVICE_UPDATED = "TransactionStateUpdated";
	private static final String ACTION_START_TRANSACTION = "StartTransaction";
	
	/**
	 * Set in onCreate and never cleared, so after onDestroy this still returns the destroyed
	 * service. Before the first onCreate it is null.
	 */
	private static TransactionService instance;
	LocalBinder mBinder = new LocalBinder();
	public Intent intentWithError; //Get the Error when received.
	
	public TransactionState currentTransactionState = TransactionState.NotStarted;

	//Receivers for the payment completion broadcasts.
	BroadcastReceiver mProcessIndexedCardPaymentComplete = new ProcessIndexedCardPaymentComplete(this);
	/**
	 * The card receiver handles the three funding actions, and this one handles the three bill-pay
	 * actions; both are registered in StateServiceReceivers.bind.
	 */
	BroadcastReceiver mProcessIndexedBillPayPaymentComplete = new ProcessIndexedBillPaymentComplete(this); 


	
	/**
	 * This state persists throughout the lifecycle of this service 
	 *  unless manually cleared or the process is killed by the android OS itself.
	 */
	// Process in the Application State for a Payment
	BillPayAccount account;
	PaymentMethod method;
	BigDecimal amount;
	BigDecimal fees;
	TaxPaymentQuote quote;
	
	public TransactionService() { }
	
	/**
	 * Override to use Local Bindings via LocalBinder
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	public class LocalBinder extends Binder {
		public TransactionService getService() {
			return TransactionService.this;
		}
	}
	
	@Override
	public void onCreate() {
		instance = this;
		// Receivers are registered before any transaction can start, so a completion broadcast for
		// this run cannot be missed.
		mReceivers.bind();
		account = null;
		method = null;
		amount = null;
		fees = null;
		quote = null;
	}
	
	/**
	 * Returns the instance of the service
	 */
	public static TransactionService getInstance() {
		return instance;
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) { 
		// A sticky restart delivers a null intent, which is ignored; the transaction fields stay
		// null and the state stays NotStarted.
		if (intent != null && intent.getAction() != null) {
			Log.i("LocalService", "Received start id " + startId + ": " + intent + " " + intent.getAction());
			if (intent.getAction().equals(ACTION_START_TRANSACTION)) {
				startTransaction(intent);
			}
		}
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
	    return START_STICKY;
	}
	
	/**
	 * Starts a transaction from the intent's extras if none is in progress.
	 */
	private void startTransaction(Intent intent) {
		
		// Only a payment error can be retried here. An account error or Success blocks new
		// transactions until prepareForNewTransaction resets the state.
		if (this.currentTransactionState == TransactionState.ErrorWithPayment) //allow a retry after a payment error
			this.currentTransactionState = TransactionState.NotStarted;
		
		if (this.currentTransactionState == TransactionState.NotStarted) {
			//Pass the information about the current transaction to the service local state.
			this.currentTransactionState = TransactionState.Processing;
			
			// Listeners see Processing before the extras are read and the payment is dispatched.
			notifyUpdate();
			account = intent.getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue());
			method = intent.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue());
			amount = (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Amount.toValue());
			fees = (BigDecimal)intent.getSerializableExtra(ApiIntentExtraKey.Fees.toValue());
			quote = intent.getParcelableExtra(ApiIntentExtraKey.Quote.toValue());
			//start transaction
			applyToPaymentMethod();
		}
	}

	@Override
	public void onDestroy() {		
		// Unregistering each receiver once removes it from all the actions it was registered for.
		mReceivers.unbind();
	}
	
	private class StateServiceReceivers {
		
		public void bind() {
			LocalBroadcastManager.getInstance(TransactionService.this).registerReceiver(
					mProcessIndexedCardPaymentComplete, 
					new IntentFilter(ApiActionTask.ProcessIndexedCardPayment.toString()));
			LocalBroadcastManager.getInstance(TransactionService.this).registerReceiver(
					mProcessIndexedCardPaymentComplete, 
					new IntentFilter(ApiActionTask.ProcessIndexedBankAchPayment.toString()));
			LocalBroadcastManager.getInstance(TransactionService.this).registerReceiver(
					mProcessIndexedCardPaymentComplete, 
					new IntentFilter(ApiActionTask.ProcessBankAchPayment.toString()));
			
			LocalBroadcastManager.getInstance(TransactionService.this).registerReceiver(
					mProcessIndexedBillPayPaymentComplete, 
					new IntentFilter(ApiActionTask.ProcessBillPayPayment.toString()));
			LocalBroadcastManager.getInstance(TransactionService.this).registerReceiver(
					mProcessIndexedBillPayPaymentComplete, 
					new IntentFilter(ApiActionTask.ProcessIndexedBillPayPayment.toString()));
			LocalBroadcastManager.getInstance(TransactionService.this).registerReceiver(
					mProcessIndexedBillPayPaymentComplete, 
					new IntentFilter(ApiActionTask.ProcessCardFundedBillPayPayment.toString()));

		}
		
		
		public void unbind() {
			LocalBroadcastManager.getInstance(TransactionService.this).unregisterReceiver(
					mProcessIndexedBillPayPaymentComplete);
			LocalBroadcastManager.getInstance(TransactionService.this).unregisterReceiver(
					mProcessIndexedCardPaymentComplete);
		}
	}
	
	public StateServiceReceivers mReceivers = new StateServiceReceivers();

	public enum TransactionState {
		NotStarted,
		Processing,
		ErrorWithPayment,
		ErrorWithBillPayAccount,
		Success
	}
	
	public void setPaymentError(Intent errored_intent) { 
		this.currentTransactionState = TransactionState.ErrorWithPayment;
		this.intentWithError = errored_intent;
		notifyUpdate();
	}
	
	public void setAccountError(Intent errored_intent) { 
		this.currentTransactionState = TransactionState.ErrorWithBillPayAccount;
		this.intentWithError = errored_intent;
		notifyUpdate();
	}
	
	private void notifyUpdate() {
		Intent i = new Intent();
		i.setAction(BROADCAST_TRANSACTION_SERVICE_UPDATED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
	
	/**
	 * Sends two broadcasts: the first carries isSuccess=true, and the second from notifyUpdate has
	 * no extras, sent after the state becomes Success.
	 */
	public void setTransactionSuccess() {
		Intent i = new Intent();
		i.setAction(BROADCAST_TRANSACTION_SERVICE_UPDATED);
		i.putExtra(ApiIntentExtraKey.isSuccess.toValue(), true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		this.currentTransactionState = TransactionState.Success;
		notifyUpdate();
		Log.i("Transaction Successful", "Transaction Successful");
	}

	public void applyToPaymentMethod() {
		// Exact class match: a subclass of any listed method matches no branch, and nothing is
		// dispatched, leaving the state at Processing.
		if (method.getClass() == CardPaymentMethod.class) {
			ApiIntentServiceHelpers.processIndexedCardPayment(this, (CardPaymentMethod) method,
					account, amount, fees, quote);
		} else if (method.getClass() == BankAccountPaymentMethod.class) {
			ApiIntentServiceHelpers.processIndexedBankAchPayment(this,
					(BankAccountPaymentMethod) method, account, amount, fees, quote);
		} else if (method.getClass() == NonIndexedCardPaymentMethod.class) {
			ApiIntentServiceHelpers.processCardFundedBillPayPayment(this, 
					(NonIndexedCardPaymentMethod) method, account, amount, fees, quote);
		} else if (method.getClass() == NonIndexedBankAccountPaymentMethod.class) {
			ApiIntentServiceHelpers.processBankAchPayment(this, 
					(NonIndexedBankAccountPaymentMethod) method,account, amount, fees, quote);
		}
	}

	/**
	 * Second step after funds are ready: pays the bill using the reference id from the funding
	 * response. A response without isSuccess=true does nothing here.
	 */
	public void applyToBillpayAccount(Intent fundsReadyIntent) {
		if (fundsReadyIntent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false) == true)
			ApiIntentServiceHelpers.processIndexedBillPayPayment(this, method, account, amount, fees, 
							fundsReadyIntent.getStringExtra(ApiIntentExtraKey.PaymentReferenceId.toValue()), 
							account.getIndexedAccountId(), quote);
	}
	
	public static void shutdownService(Context ctx) {
		Intent i = new Intent(ctx, TransactionService.class);
		ctx.stopService(i);
	}
	
	/**
	 * Starts the service with the details of a new transaction.
	 */
	public static void startTransaction(Context ctx, BillPayAccount account, PaymentMethod method, BigDecimal amount, BigDecimal fees, TaxPaymentQuote quote) {
		Intent i = new Intent(ctx, TransactionService.class);
		i.setAction(ACTION_START_TRANSACTION);
			// Extra keys must match those read in startTransaction(Intent); amount and fees travel
			// as Serializable BigDecimal.
			i.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(), account);
			i.putExtra(ApiIntentExtraKey.PaymentMethod.toValue(), method);
			i.putExtra(ApiIntentExtraKey.Amount.toValue(), amount);
			i.putExtra(ApiIntentExtraKey.Fees.toValue(), fees);
			i.putExtra(ApiIntentExtraKey.Quote.toValue(), quote);
		ctx.startService(i);
	}
	
	/**
	 * The only way out of ErrorWithBillPayAccount or Success back to a state that accepts a new
	 * transaction.
	 */
	public void prepareForNewTransaction() {
		this.currentTransactionState = TransactionState.NotStarted;
		this.intentWithError = null;
	}

}
