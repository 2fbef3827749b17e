/*
 * Routes an identifier check result to the delegate's onSuccess or onFailure based on the
 * isSuccess extra, without calling onReceiveInit.
 */
package com.zenderio.mobile.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;

public class VerifyIdentifierBroadcastReceiver extends BroadcastReceiver {
	private BroadcastReceiverDelegate delegate;
	
	/**
	 * Must be called before a broadcast arrives, since onReceive uses the delegate without a null
	 * check.
	 */
	public void setDelegate(BroadcastReceiverDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
		
		if (isSuccess) {
			this.delegate.onSuccess(context, intent);
		} else {
			this.delegate.onFailure(context, intent);
		}
	}

}
