/*
 * Registers one in-process broadcast receiver for the action names of all ApiActionTask values
 * while the service exists, and exposes the instance to bound clients through LocalBinder.
 * Registration happens in onCreate and is undone in onDestroy, so the receiver is attached only
 * between those two calls.
 */
package com.zenderio.mobile.android.tioclient.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zenderio.mobile.android.api.enums.ApiActionTask;

/**
 * TioSessionService registers a listener for the local broadcasts of every API action.
 */
public class TioSessionService extends Service {

	LocalBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public TioSessionService getService() {
			return TioSessionService.this;
		}
	}

	BroadcastReceiver receiveLocalBroadcasts = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handleBroadcastRegistration();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveLocalBroadcasts);
	}

	private void handleBroadcastRegistration() {
		final IntentFilter localReceiverfilter = new IntentFilter();
		// One filter carries every enum name, matching actions set with name(), such as
		// RefreshService's refresh results.
		for (ApiActionTask task : ApiActionTask.values()) {
			localReceiverfilter.addAction(task.name());
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(receiveLocalBroadcasts, localReceiverfilter);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

}
