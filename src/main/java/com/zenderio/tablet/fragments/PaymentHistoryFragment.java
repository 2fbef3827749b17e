/*
 * Shows the member's payment history in the base fragment's main section. The list is built from
 * the payments held by the application object, once when the view is created and again on each
 * GetMemberPayments broadcast. Tapping a row opens the receipt details screen for that payment.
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.api.pojo.MemberPayment;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.MyPaymentReceiptDetailsActivity;
import com.zenderio.mobile.android.tioclient.ui.adapter.MyPaymentHistoryArrayAdapter;

public class PaymentHistoryFragment extends BaseFragment {
	private BillSelected billSelectedHandler;
	ViewHolder viewHolder;
	ViewGroup main;

	public BillSelected getBillSelectedHandler() {
		return billSelectedHandler;
	}

	public void setBillSelectedHandler(BillSelected billSelectedHandler) {
		this.billSelectedHandler = billSelectedHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) super.onCreateView(inflater, container,
				savedInstanceState);
		main = (ViewGroup) v.findViewById(R.id.main_section);
		main.addView(inflater.inflate(R.layout.payment_history_fragment, null));
		// ViewHolder looks up its views in main as it is built, so it must come after main is set
		// and the history layout is added to it.
		viewHolder = new ViewHolder();
		// Fills the list right away from whatever payments the application already holds;
		// receiveBroadcast fills it again when new ones arrive.
		populateviewList();
		return v;

	}

	class ViewHolder {
		ListView myPaymentHistoryList = (ListView) main
				.findViewById(R.id.my_payment_history);
		TextView selection = (TextView) main.findViewById(R.id.selection);
	}

	public interface BillSelected {
		public void BillSelected(BillPayAccount account);
	}

	@Override
	public void receiveBroadcast(Context ctx, Intent intent) {
		// The broadcast's success flag is not checked here, so any GetMemberPayments broadcast
		// rebuilds the list from the application's current payments.
		if (intent.getAction().equals(ApiActionTask.GetMemberPayments.name())) {
			populateviewList();
		}
	}
	
	private void populateviewList() {
		// With no payments held, only a toast is shown and any adapter set earlier stays in place.
		if(TioClientApplication.getInstance().getMemberPayments() == null)
			Toast.makeText(getActivity(), "NULL LIST", Toast.LENGTH_SHORT).show();
		else {
			MyPaymentHistoryArrayAdapter adapter = new MyPaymentHistoryArrayAdapter(getActivity(), R.layout.payment_history_list_row, TioClientApplication.getInstance().getMemberPayments());
			this.viewHolder.myPaymentHistoryList.setAdapter(adapter);
			this.viewHolder.myPaymentHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The receipt screen is handed only the tapped payment's session id, under the
					// SessionId key.
					MemberPayment selectedMemberPayment = (MemberPayment) parent.getItemAtPosition(position);
					Intent intent = new Intent(getActivity(), MyPaymentReceiptDetailsActivity.class);
					intent.putExtra(ApiIntentExtraKey.SessionId.toValue(), selectedMemberPayment.getMemberPaymentSessionId());
	            	startActivity(intent);
				}
				
			});
		}
	}

}
