/*
 * Shows the bill accounts passed in the launching intent as a list and, when the user taps one,
 * opens AddNewBillNickname with that account and the product name. onCreate reads both extras and
 * fills the list through MultipleBillAccountListAdapter. The click handler then finds the tapped
 * account by its position in the adapter's own account list.
 */
package com.zenderio.mobile.android.tioclient.ui.addBill;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenderio.mobile.android.api.pojo.InquireBillPayCustomerAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.adapter.MultipleBillAccountListAdapter;

import java.util.List;

/**
 * Lists the bill accounts passed in and lets the user select one of them.
 * 
 * The selected bill account is sent on to AddNewBillNickname.
 */

public class AddNewBillAccountSelectorActivity extends ManagedAlertDialogActivity {

	private ListView multipleBillAccountListView;

	public void bindViews() {
		multipleBillAccountListView = (ListView) findViewById(R.id.multiple_bill_account_list_view);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_bill_account_selector);

		// Must follow setContentView, since findViewById only finds views in the layout already
		// inflated; called earlier, the list view field would be null.
		bindViews();

		// The caller must put this list in the intent, because its size is read on the next step.
		List<InquireBillPayCustomerAccount> customerAccounts = getIntent().getParcelableArrayListExtra("inquireBillPayCustomerAccounts");
		final String productName = getIntent().getStringExtra("KEY_PRODUCT_NAME");
		
		Log.i("Selecting a bill", "" + customerAccounts.size());
		
		MultipleBillAccountListAdapter adapter = new MultipleBillAccountListAdapter(this,R.layout.add_bill_account_selector_row,customerAccounts);
		
		multipleBillAccountListView.setAdapter(adapter);

		multipleBillAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter is taken from the clicked view, and position indexes
				// getCustomerAccounts(), so that list must keep the same order as the rows shown.
				MultipleBillAccountListAdapter adapter = (MultipleBillAccountListAdapter) parent.getAdapter();
				InquireBillPayCustomerAccount customerAccount = adapter.getCustomerAccounts().get(position);
				
				Intent nextIntent = new Intent(AddNewBillAccountSelectorActivity.this, AddNewBillNickname.class);
				nextIntent.putExtra("KEY_PRODUCT_NAME", productName);
				nextIntent.putExtra("inquireBillPayCustomerAccount",customerAccount);
				startActivity(nextIntent);
				
			}
		});
	}	
}
