/*
 * Handles the product details result for the activity this receiver was built with. It hides that
 * activity's progress dialog, then opens a bill form, opens a flow chooser or shows an alert.
 * Failures are mapped by error code to a session-expired dialog or a generic lookup error.
 */
package com.zenderio.mobile.android.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.addBill.AddNewBillActivity;
import com.zenderio.mobile.android.tioclient.ui.addBill.AddNewBillFormActivity;
import com.zenderio.mobile.android.tioclient.ui.bills.MyBillsActivity;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupFlow;

import java.util.ArrayList;
import java.util.List;

public class GetProductDetailsBroadcastReceiver extends BroadcastReceiver {
	private ManagedAlertDialogActivity managedAlertDialogActivity;

	public GetProductDetailsBroadcastReceiver(ManagedAlertDialogActivity managedAlertDialogActivity) {
		this.managedAlertDialogActivity = managedAlertDialogActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A MyBillsActivity only handles details it asked for
		if (!managedAlertDialogActivity.getClass().equals(MyBillsActivity.class) ||
				((MyBillsActivity)managedAlertDialogActivity).waitingForDetails) {
			// Reaching here means either the activity is not exactly MyBillsActivity, or it is one
			// with waitingForDetails set. The class test is exact, so a subclass also passes. In
			// any other case the broadcast is ignored.
			String dialog_title = context.getString(R.string.error_dialog_title);
			String error_biller_lookup_flow = context.getString(R.string.error_biller_lookup_flow);

			// Hidden before the outcome is checked, so every handled broadcast, successful or not,
			// ends the progress display.
			managedAlertDialogActivity.hideProgressDialog();

			boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);

			if(isSuccess){
				List<ProductLookupFlow> productLookupFlows = intent.getParcelableArrayListExtra("productLookupFlows");
				String productName = intent.getStringExtra("KEY_PRODUCT_NAME");

				// A success Intent must carry productLookupFlows, since the list is used without a
				// null check.
				if (productLookupFlows.size() > 0) {
					// With exactly one flow the chooser is skipped. The form opens with that
					// flow's product code and the fields of its first lookup form, which must
					// exist.
					if (productLookupFlows.size() == 1) {
						Intent addNewBillFormIntent = new Intent(managedAlertDialogActivity, AddNewBillFormActivity.class);

						ProductLookupFlow lookupFlow = productLookupFlows.get(0);
						addNewBillFormIntent.putExtra(ApiIntentExtraKey.ProductCode.toValue(), lookupFlow.getProductCode());
						addNewBillFormIntent.putExtra("KEY_PRODUCT_NAME", productName);
						addNewBillFormIntent.putParcelableArrayListExtra("productLookupFields", 
								(ArrayList) lookupFlow.getLookupForms().get(0).getProductLookupFields());
						managedAlertDialogActivity.startActivity(addNewBillFormIntent);
					} else {
						// With two or more flows, the whole list goes to AddNewBillActivity so
						// that one can be picked.
						Intent addBillAccountIntent = new Intent(managedAlertDialogActivity, AddNewBillActivity.class);
						addBillAccountIntent.putExtra("KEY_PRODUCT_NAME", productName);
						addBillAccountIntent.putParcelableArrayListExtra("productLookupFlows", (ArrayList) productLookupFlows);
						managedAlertDialogActivity.startActivity(addBillAccountIntent);
					}
				} else {
					managedAlertDialogActivity.QuickAlert(dialog_title, error_biller_lookup_flow);
				}
			} else {
				// An Intent without errorCode is treated as GEN_InvalidRequest, which leads to the
				// generic alert rather than the session-expired dialog.
				TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(),
						TioApiResponseCode.GEN_InvalidRequest.toValue()));

				if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
					managedAlertDialogActivity.createSessionExpiredAlertDialog();
				} else {
					managedAlertDialogActivity.QuickAlert(dialog_title, error_biller_lookup_flow);
				}
			}
		}
	}
}
