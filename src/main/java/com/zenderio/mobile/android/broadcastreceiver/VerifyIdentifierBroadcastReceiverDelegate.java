/*
 * Adds two success callbacks to the receiver delegate, one for an identifier that exists and one
 * for an identifier that does not.
 */
package com.zenderio.mobile.android.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

public interface VerifyIdentifierBroadcastReceiverDelegate extends BroadcastReceiverDelegate {
	public void onSuccessIdentifierExist(Context context, Intent intent);
	public void onSuccessIdentifierNotExist(Context context, Intent intent);
}
