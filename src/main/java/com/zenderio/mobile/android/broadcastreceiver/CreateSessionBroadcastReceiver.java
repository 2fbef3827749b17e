/*
 * Receives a session-creation result and routes it to a delegate. onReceiveInit is called first,
 * then onSuccess or onFailure depending on the isSuccess extra.
 */
package com.zenderio.mobile.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;

import roboguice.util.Ln;

public class CreateSessionBroadcastReceiver extends BroadcastReceiver {
	private BroadcastReceiverDelegate delegate;
	
	/**
	 * The delegate must be non-null, since onReceive calls it without a check.
	 */
	public CreateSessionBroadcastReceiver(BroadcastReceiverDelegate delegate) {
		this.setDelegate(delegate);
	}
	
	public void setDelegate(BroadcastReceiverDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.delegate.onReceiveInit(context, intent);
		// A missing isSuccess extra defaults to false, so such a broadcast goes to onFailure.
		boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
		Ln.d("isSuccess = %b", isSuccess);
		if (isSuccess) {
			this.delegate.onSuccess(context, intent);
		} else {
			this.delegate.onFailure(context, intent);
		}
	}

}
