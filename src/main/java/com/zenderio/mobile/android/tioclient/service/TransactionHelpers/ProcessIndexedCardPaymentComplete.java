/*
 * Receives the broadcast that ends a card payment and forwards it to the shared
 * TransactionService. A failure goes to setPaymentError. A success passes the same intent to
 * applyToBillpayAccount, so the account step follows only a card payment flagged as successful.
 */
package com.zenderio.mobile.android.tioclient.service.TransactionHelpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.tioclient.service.TransactionService;

public final class ProcessIndexedCardPaymentComplete extends BroadcastReceiver {    
	private final TransactionService mStateService;
	public ProcessIndexedCardPaymentComplete(TransactionService stateService){
		this.mStateService = stateService;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing success extra defaults to false and takes the error branch.
		if(intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false) == false){
			this.mStateService.setPaymentError(intent);
		} else {
			this.mStateService.applyToBillpayAccount(intent);
		}
    	
        
        
	}

}
