/*
 * Lists the payment methods from IndexedPaymentManager and passes the one the user taps to a
 * PaymentMethodSelected handler set by the host. The adapter is fetched again on every resume and
 * on each IndexedPaymentsUpdated broadcast, so the list follows the manager's current data. The
 * click listener reads the adapter field at tap time, so it uses the newest adapter. The instance
 * is retained across configuration changes, so its fields carry over while the view is rebuilt.
 */
package com.zenderio.tablet.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenderio.mobile.android.tioclient.indexedpayments.IndexedPaymentManager;
import com.zenderio.mobile.android.tioclient.indexedpayments.PaymentListAdapter;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;

public class MyPaymentMethodsFragment extends BaseFragment {

	private ViewGroup main;
	ViewHolder viewHolder;
	private PaymentListAdapter adapter;

	private PaymentMethodSelected paymentMethodSelectedHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same call with the same four arguments is made in receiveBroadcast, so both paths
		// list the same set of methods.
		adapter = IndexedPaymentManager.getInstance(getActivity().getApplication()).getAdapter("none", true, false, true);
		viewHolder.myPaymentList.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
		main = (ViewGroup)v.findViewById(R.id.main_section);
		main.addView(inflater.inflate(R.layout.my_payment_methods_fragment, null));
		viewHolder = new ViewHolder();

		viewHolder.myPaymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View row,
					int pos, long id) {

				// This relies on onResume having set the adapter, and onResume always runs before
				// any tap is possible.
				final PaymentMethod pm = (PaymentMethod) adapter.getItem(pos);
				if(paymentMethodSelectedHandler != null) {
					paymentMethodSelectedHandler.PaymentMethodSelected(pm);
				}
			}
		});

		return v;
	}
	
	@Override
	public void receiveBroadcast(Context context, Intent intent) {
		// Only the payment-method update matters here; the host forwards every other action as
		// well.
		if(intent.getAction().equals("IndexedPaymentsUpdated")) {
			adapter = IndexedPaymentManager.getInstance(getActivity().getApplication()).getAdapter("none", true, false, true);
			viewHolder.myPaymentList.setAdapter(adapter);
		}
	}

	class ViewHolder {
		ListView myPaymentList;

		public ViewHolder() {
			myPaymentList = (ListView) main.findViewById(R.id.my_payment_methods_list);
		}
	}

	public PaymentMethodSelected getPaymentMethodSelectedHandler() {
		return paymentMethodSelectedHandler;
	}

	public void setPaymentMethodSelectedHandler(PaymentMethodSelected paymentMethodSelectedHandler) {
		this.paymentMethodSelectedHandler = paymentMethodSelectedHandler;
	}

	public interface PaymentMethodSelected {
		public void PaymentMethodSelected(final PaymentMethod method);
	}
}
