/*
 * Shows the member's payment history. It uses the payments cached on the application object when
 * present. Otherwise it shows a progress dialog and asks ApiIntentService to fetch them. The
 * service's answer arrives as a local broadcast whose action is the same task name, and the
 * receiver is registered only between onResume and onPause. On success, the list is rebuilt from
 * the application cache, not from the intent. Tapping a row opens the receipt details for that
 * payment.
 */
package com.zenderio.mobile.android.tioclient.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.MemberPayment;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.ui.adapter.MyPaymentHistoryArrayAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyPaymentHistoryActivity extends ManagedAlertDialogActivity {
	
	private TextView paymentHistoryRefreshDateText;
	private ListView paymentHistoryList;
	
	private String paymentHistoryProgressMessage, errorDialogTitle, paymentHistoryRetrievalErrorMessage, paymentHistoryRefreshDatePattern;
	
	/**
	 * Static, so all instances share it. Each onCreate replaces it with a new formatter from the
	 * current settings pattern.
	 */
	protected static DateFormat refreshDateFormat;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Canada locale fixes the month and day names the pattern produces, whatever the
		// device language.
		MyPaymentHistoryActivity.refreshDateFormat = new SimpleDateFormat(SettingsHelper.getDateFormat(), Locale.CANADA);
		
		setContentView(R.layout.payment_history);
		
		this.paymentHistoryList = (ListView) this.findViewById(R.id.my_payment_history_list);
		
		this.paymentHistoryRefreshDateText = (TextView) this.findViewById(R.id.my_payment_history_refresh_date);
		
		this.paymentHistoryProgressMessage = this.getString(R.string.payment_history_progress_message);
		this.errorDialogTitle = this.getString(R.string.error_dialog_title);
		this.paymentHistoryRetrievalErrorMessage = this.getString(R.string.error_retrieve_payment_history);
		this.paymentHistoryRefreshDatePattern = this.getString(R.string.my_bills_updated_date_pattern);
		
		// Cached payments are shown right away; otherwise a fetch starts, after recreation too,
		// since the earlier request's broadcast may have been missed while paused.
		if(TioClientApplication.getInstance().getMemberPayments() == null) {
			// The progress dialog stays up until the broadcast receiver hides it. If no broadcast
			// arrives while the activity is resumed, nothing here dismisses it.
			super.showProgressDialog(paymentHistoryProgressMessage);
			
			Intent paymentHistoryIntent = new Intent(this, ApiIntentService.class);
			// The action string must match the IntentFilter registered in onResume. The service's
			// reply is expected under the same task name.
			paymentHistoryIntent.setAction(ApiActionTask.GetMemberPayments.toString());
			this.startService(paymentHistoryIntent);
		} else
			this.populatePaymentHistoryList();
	}
	
	protected BroadcastReceiver memberPaymentsBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hidden first, whatever the outcome, so neither the success path nor the error
			// dialogs run with the spinner still showing.
			MyPaymentHistoryActivity.super.hideProgressDialog();
			
			boolean isSuccess =  intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
			
			if(isSuccess) {
				// The success path reads the payments from the application cache. The service must
				// store them there before it broadcasts, or the adapter receives null.
				MyPaymentHistoryActivity.this.populatePaymentHistoryList();
				
				Log.i("PaymentHistory", "Finished Loading History");
				
			} else {
				// A failure without an error code defaults to GEN_InvalidRequest, so it falls
				// through to the generic retrieval error, not to the session-expired dialog.
				int errorCodeValue = intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_InvalidRequest.toValue());
				TioApiResponseCode responseCode = TioApiResponseCode.fromValue(errorCodeValue);
				
				// Only an authentication failure gets the session-expired dialog. Every other code
				// shows the error title and message and cancels the activity.
				if(responseCode == TioApiResponseCode.GEN_AuthenticationFailed)
					MyPaymentHistoryActivity.super.createSessionExpiredAlertDialog();
				else
					MyPaymentHistoryActivity.super.QuickAlertCancelActivity(MyPaymentHistoryActivity.this.errorDialogTitle, MyPaymentHistoryActivity.this.paymentHistoryRetrievalErrorMessage);
			}
			
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered on each resume and removed on pause. A reply broadcast while the screen is
		// paused is not delivered here.
		localBroadcastManager.registerReceiver(memberPaymentsBroadcastReceiver, new IntentFilter(ApiActionTask.GetMemberPayments.toString()));
	}
	
	@Override
	protected void onPause() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Unregistered before super.onPause so that no callback touches the UI after pausing
		// begins.
		localBroadcastManager.unregisterReceiver(memberPaymentsBroadcastReceiver);
		
		super.onPause();
	}
	
	private void populatePaymentHistoryList() {
		// The adapter receives the cached payment list from the application object and row layout
		// payment_history_list_row.
		MyPaymentHistoryArrayAdapter adapter = new MyPaymentHistoryArrayAdapter(this, R.layout.payment_history_list_row, TioClientApplication.getInstance().getMemberPayments());
		this.paymentHistoryList.setAdapter(adapter);
		
		// The displayed time is the moment the list is built, not the moment the data was fetched.
		// A cached list opened later shows the current time. For example, a pattern "Updated %s"
		// becomes "Updated" followed by today's date in the settings format.
		this.paymentHistoryRefreshDateText.setText(String.format(this.paymentHistoryRefreshDatePattern, refreshDateFormat.format(new Date())));
		
		this.paymentHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MemberPayment selectedMemberPayment = (MemberPayment)parent.getItemAtPosition(position);
				
				Intent intent = new Intent(MyPaymentHistoryActivity.this, MyPaymentReceiptDetailsActivity.class);
				// Only the payment's session id is passed. The receipt screen reads it back under
				// the SessionId key.
				intent.putExtra(ApiIntentExtraKey.SessionId.toValue(), selectedMemberPayment.getMemberPaymentSessionId());
				
				MyPaymentHistoryActivity.this.startActivity(intent);
			}
			
		});
		
		ViewFlipper flipper = (ViewFlipper) this.findViewById(R.id.content_flipper);
		// Child 1 of the flipper is shown for an empty list and child 0 when there is at least one
		// row, so both the cached path and the fetched path end on the right view.
		if(paymentHistoryList.getAdapter().getCount() == 0)
			flipper.setDisplayedChild(1);
		else
			flipper.setDisplayedChild(0);
		
	}
}
