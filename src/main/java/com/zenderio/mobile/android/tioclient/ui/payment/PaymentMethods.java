/*
 * Lists the indexed payment methods held by IndexedPaymentManager and lets the user delete one
 * after confirming. Each resume rebuilds the list from the manager's current data and asks the
 * manager to refresh its database. It then listens for the IndexedPaymentsUpdated local broadcast,
 * which rebuilds the list again on success or shows an error. The receiver is live only between
 * onResume and onPause. The confirmation dialog is kept in mAlertDialog so that onDestroy can
 * dismiss it.
 */
package com.zenderio.mobile.android.tioclient.ui.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.payment.preauthdebit.AddPreAuthDebitVerifyContactInfo;

public class PaymentMethods extends ManagedAlertDialogActivity {

	ListView paymentList;
	AlertDialog.Builder alertBuilder;

	private AlertDialog mAlertDialog;

	BroadcastReceiver PaymentMethodsUpdated = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hides the wait dialog shown in onCreate on every reply. A missing errorCode is read
			// as GEN_InvalidRequest, so only an authentication failure opens the session-expired
			// dialog.
			hideProgressDialog();

			if(intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(),false)){
				loadAdapter();
			}else {
				TioApiResponseCode responseCode = TioApiResponseCode
						.fromValue(intent.getIntExtra(
								ApiIntentExtraKey.errorCode.toValue(),
								TioApiResponseCode.GEN_InvalidRequest
										.toValue()));
				Log.i("ResponseCode", responseCode.toString());
				if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
					createSessionExpiredAlertDialog();
				} else {
					QuickAlert("Error",
							"Could not retrieve payment methods");
				}
			}
		}
	};

	private void bindViews() {
		paymentList = (ListView) findViewById(R.id.payment_method_list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertBuilder = new AlertDialog.Builder(this);

		setContentView(R.layout.payment_methods);

		bindViews();

		paymentList.setCacheColorHint(Color.TRANSPARENT);
		findViewById(R.id.add_preauth_debit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddPreAuthDebitVerifyContactInfo.addPreAuthDebit(PaymentMethods.this);
			}
		});

		// The wait dialog appears only on a fresh start while the manager is not yet initialized.
		// After a configuration change, savedInstanceState is non-null and no dialog is shown.
		if (savedInstanceState == null
				&& !IndexedPaymentManager.getInstance(this.getApplication())
						.isInitialized()) {
			showProgressDialog("Please Wait");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the manager's current data at once, before the refresh requested on the next line
		// reports back.
		loadAdapter();
		IndexedPaymentManager.getInstance((Application) getApplicationContext()).updateDatabase();
		LocalBroadcastManager.getInstance(this).registerReceiver(PaymentMethodsUpdated, new IntentFilter("IndexedPaymentsUpdated"));
	}

	@Override
	public void onPause() {

		super.onPause();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(PaymentMethodsUpdated);
	}

	/**
	 * Replaces the adapter on each call, so the list reflects whatever the manager holds at that
	 * moment; the item listener is set again each time.
	 */
	public void loadAdapter() {

		paymentList.setAdapter(IndexedPaymentManager.getInstance((Application) getApplicationContext()).getAdapter("", true, false, false));

		paymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int item,
					long id) {

				// Each row view's tag carries its PaymentMethod. The message swaps the
				// %PAYMENTMETHOD placeholder for that method's nickname.
				final PaymentMethod method = (PaymentMethod) v.getTag();

				// The shared builder is reused on every click, and the newest dialog replaces the
				// one kept for dismissal.
				mAlertDialog = alertBuilder
						.setTitle(getString(R.string.delete_payment_title))
						.setMessage(
								getString(R.string.delete_payment_body).replace(
										"%PAYMENTMETHOD", method.GetNickName()))
						.setCancelable(true)
						.setNegativeButton(
								getString(R.string.cancel_button_label),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								})
						.setPositiveButton(
								getString(R.string.delete_button_label),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// This handler does not rebuild the list itself.
										// loadAdapter does that on resume or after an
										// IndexedPaymentsUpdated success.
										IndexedPaymentManager.getInstance((Application) getApplicationContext()).deleteMethod(method);
									}
								}).show();
			}
		});

	}

	public static void startManagingPayments(Activity activity) {

		Intent i = new Intent(activity, PaymentMethods.class);
		activity.startActivity(i);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Dismisses the last confirmation dialog so that it does not outlive the activity window.
		if(mAlertDialog != null){
			mAlertDialog.dismiss();
		}
	}

	/**
	 * Returns the most recently shown delete dialog, or null if none has been shown.
	 */
	public AlertDialog getDisplayedDialog(){ return mAlertDialog;}
}
