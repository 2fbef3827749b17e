/*
 * Receives the broadcast that ends a bill payment and reports the outcome to the
 * TransactionService given at construction. A failure hands the whole intent to setAccountError. A
 * success logs an analytics event and then calls setTransactionSuccess.
 */
package com.zenderio.mobile.android.tioclient.service.TransactionHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.TransactionService;

public final class ProcessIndexedBillPaymentComplete extends BroadcastReceiver {
	private final TransactionService transactionService;
	
	public ProcessIndexedBillPaymentComplete(TransactionService stateService){
		this.transactionService = stateService;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without the success extra reads as false, so a missing flag is handled the
		// same as an explicit failure.
		if(intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false) == false){
			this.transactionService.setAccountError(intent);
		} else {
			
			TioAnalytics.instance.logEvent(this.transactionService.getString(R.string.Flurry_BILLPAY_PaymentComplete));
			this.transactionService.setTransactionSuccess();
		}
    	
        
        
	}

}
