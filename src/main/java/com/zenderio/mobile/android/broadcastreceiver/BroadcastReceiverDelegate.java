/*
 * Callbacks that a broadcast receiver hands an API result to: one on receipt, then success or
 * failure.
 */
package com.zenderio.mobile.android.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

public interface BroadcastReceiverDelegate {
	public void onReceiveInit(Context context, Intent intent);
	public void onSuccess(Context context, Intent intent);
	public void onFailure(Context context, Intent intent);
}
