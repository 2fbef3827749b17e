/*
 * Asks the passed account for its autopay schedules when the activity is created, and shows the
 * first schedule returned in one formatted text view. The reply arrives as a local broadcast with
 * the GetSchedules action. The receiver is registered from onCreate until onDestroy, so it also
 * gets replies while the activity is paused.
 */
package com.zenderio.mobile.android.tioclient.ui.bills.autopay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.AutoPaySchedule;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.library.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class AutopayView extends ManagedAlertDialogActivity {

	private BillPayAccount mAccount;
	private LocalBroadcastManager lbm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybills_autopay_view);

		// The account arrives under the BillPayAccounts key, which ViewAutopay supplies.
		mAccount = getIntent().getParcelableExtra(ApiIntentExtraKey.BillPayAccounts.toValue());
		// The reply broadcast comes after onCreate returns, so the receiver registered below
		// gets it.
		mAccount.requestAutopaySchedule(this);
		lbm = LocalBroadcastManager.getInstance(this);
		
		IntentFilter mIntentFilter = new IntentFilter( ApiActionTask.GetSchedules.name() );
		lbm.registerReceiver(mLoadCompleted, mIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The receiver is registered once in onCreate and removed here.
		lbm.unregisterReceiver(mLoadCompleted);
	}
	
	BroadcastReceiver mLoadCompleted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
    		if(intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false) ) {   			
    			Toast.makeText(AutopayView.this, "Save Schedule Received",Toast.LENGTH_LONG ).show();
    			// Only the first schedule in the list is shown. A null or empty list leaves the
    			// text view unchanged.
    			ArrayList<AutoPaySchedule> schedules = intent.getParcelableArrayListExtra(ApiIntentExtraKey.AutoPaySchedule.toValue());
    			if (schedules != null && !schedules.isEmpty()) {
    				AutoPaySchedule s = schedules.get(0);
    				// Dates are formatted with the app-wide pattern from SettingsHelper. The pay
    				// amount string is parsed as a number and shown in the device locale's
    				// currency format.
    				String format = SettingsHelper.getDateFormat();
    				((TextView) findViewById(R.id.autopay_schedule)).setText(getString(R.string.autopay_schedule_pattern,
    						s.getIntervalType(), NumberFormat.getCurrencyInstance().format(Double.parseDouble(s.getPayAmount())),
    						s.getStartDate().toString(format), s.getEndDate() == null ? "-" : s.getEndDate().toString(format),
    						s.getNextAutopayDate() == null ? "-" : s.getNextAutopayDate().toString(format),
    						s.isSendEmailReminder() ? (int) s.getReminderNotificationDays() : 0));
    			}
    		}
    		else {
    			Toast.makeText(AutopayView.this, "Save Schedule Received failed",Toast.LENGTH_LONG ).show();
    		}
        }
    };
	
	/**
	 * Puts the account where onCreate reads it and starts the activity with request code 1.
	 */
	public static void ViewAutopay(Activity activity, BillPayAccount account) {
		Intent intent = new Intent( activity, AutopayView.class );
		intent.putExtra(ApiIntentExtraKey.BillPayAccounts.toValue(), account );
		activity.startActivityForResult(intent, 1);
	}
}
