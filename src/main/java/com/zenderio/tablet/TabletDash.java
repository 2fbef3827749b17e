package com.zenderio.tablet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;
import com.zenderio.tablet.fragments.MyBillsFragment;
import com.zenderio.tablet.fragments.MyPaymentMethodsFragment;
import com.zenderio.tablet.fragments.PaymentFragment;
import com.zenderio.tablet.fragments.PaymentHistoryFragment;

public class TabletDash extends ManagedAlertDialogActivity {

	State mState = new State();
	Fragments mFragments = new Fragments();

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action is forwarded to all four fragments; each ignores actions it does not
			// handle, and none may be null by this time.
			mFragments.myBillsFragment.receiveBroadcast(context, intent);
			mFragments.myPaymentMethodsFragment.receiveBroadcast(context,
					intent);
			mFragments.paymentHistoryFragment.receiveBroadcast(context, intent);
			mFragments.paymentFragment.receiveBroadcast(context, intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet_dash);
		// Must come before anything that touches mFragments, including broadcasts, since the
		// fields stay null until found.
		mFragments.find();
		loadState(savedInstanceState);
		initialize();
		// A bill and method chosen before recreation fill the payment pane again.
		handlePaymentPane();

		IntentFilter filter = new IntentFilter();
		// Listens for the name of every API task plus the payment-method and bill-cache updates,
		// so the filter follows the enum without manual edits.
		for (ApiActionTask actionTask : ApiActionTask.values()) {
			filter.addAction(actionTask.name());
		}
		filter.addAction("IndexedPaymentsUpdated");
		filter.addAction(CacheService.ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS);
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				filter);

		// Data is fetched only on a fresh start; after recreation the fragments rely on the cache
		// and later broadcasts.
		if (savedInstanceState == null) {
			ApiIntentServiceHelpers.getIndexedPaymentMethods(this);
			ApiIntentServiceHelpers.getIndexedAccounts(this);
			TioClientApplication.refreshPaymentHistory(this);
		}
	}

	/** A sign-in for a new session (as after a payment) clears the stored methods: fetch them again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!IndexedPaymentManager.getInstance(getApplication()).isInitialized()) {
			ApiIntentServiceHelpers.getIndexedPaymentMethods(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("state", mState);
	}

	/**
	 * On a large screen this is the dashboard: unwinds aimed at the phone dashboard (after a
	 * payment, from the header logo) stop here.
	 */
	@Override
	protected void returnToTarget(Intent data) {
		if (!TioClientDashboard.class.getName().equals(data.getStringExtra(KEY_TARGET_ACTIVITY))) {
			super.returnToTarget(data);
		}
	}

	/** The payment pane goes on with a card or bank entered for its Pay Now. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFragments.paymentFragment.onActivityResult(requestCode, resultCode, data);
	}

	// ---------- Action Handlers ------------

	public MyBillsFragment.BillSelected billSelectedHandler = new MyBillsFragment.BillSelected() {
		@Override
		public void BillSelected(BillPayAccount bpa) {
			mState.setBillPayAccount(bpa);
			handlePaymentPane();
		}
	};

	public MyPaymentMethodsFragment.PaymentMethodSelected paymentMethodSelected = new MyPaymentMethodsFragment.PaymentMethodSelected() {
		@Override
		public void PaymentMethodSelected(PaymentMethod method) {
			mState.setPaymentMethod(method);
			handlePaymentPane();
		}
	};


	// ========== Internal Worker Functions ===========

	private void handlePaymentPane() {
		mFragments.paymentFragment.updateFromState(mState);
		// The payment pane is filled and shown only once both a bill and a method are chosen,
		// since its fees need the method; it is never hidden again here.
		if ((mState.getBillPayAccount() != null)
				&& (mState.getPaymentMethod() != null)) {
			mFragments.paymentFragment.update();
			mFragments.paymentFragment.setVisibility(View.VISIBLE);
		}
	}

	private void initialize() {
		// Runs only once per saved state, because the flag is restored with it.
		if (!mState.isInitialized()) {
			mState.setInitialized(true);
		}
	}

	private void loadState(Bundle savedInstanceState) {
		// A missing bundle or missing entry keeps the fresh default state.
		if (savedInstanceState != null) {
			State data = savedInstanceState.getParcelable("state");
			if (data != null) {
				mState = data;
			}
		}
	}

	// ---------- Nested Class Definitions --------------

	class Fragments {
		public MyBillsFragment myBillsFragment;
		public MyPaymentMethodsFragment myPaymentMethodsFragment;
		public PaymentHistoryFragment paymentHistoryFragment;
		public PaymentFragment paymentFragment;

		/**
		 * Looks each fragment up from the inflated layout and wires the selection handlers; an id
		 * absent from the layout makes the handler calls fail.
		 */
		public void find() {
			myBillsFragment = (MyBillsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.MyBillsFragment);
			myBillsFragment.setBillSelectedHandler(billSelectedHandler);

			myPaymentMethodsFragment = (MyPaymentMethodsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.MyPaymentMethods);
			myPaymentMethodsFragment
					.setPaymentMethodSelectedHandler(paymentMethodSelected);

			paymentFragment = (PaymentFragment) getSupportFragmentManager()
					.findFragmentById(R.id.PayYourBill);

			paymentHistoryFragment = (PaymentHistoryFragment) getSupportFragmentManager()
					.findFragmentById(R.id.MyPaymentHistoryFragment);
		}
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, TabletDash.class);
		activity.startActivity(intent);
	}

	public State getState() {
		return mState;
	}
}
