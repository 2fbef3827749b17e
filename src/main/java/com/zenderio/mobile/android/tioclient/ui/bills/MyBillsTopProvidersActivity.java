/*
 * Lets the user pick a biller from a grid of popular products or through search, then requests
 * that product's details. On first creation it starts ApiIntentService with GetTopProducts and
 * shows progress. The reply arrives as a local broadcast to topProvidersBroadcastReceiver, which
 * fills the grid or shows an error. A pick comes either from a grid tap or from the static
 * selectedProduct set by MyBillsProviderSearchActivity and consumed in onResume; both show a
 * loading dialog and call lookupProductDetails, whose reply is handled by
 * GetProductDetailsBroadcastReceiver. Both receivers are registered in onResume and unregistered
 * in onPause, and the product list and error dialog survive recreation through the saved Bundle.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.TopProduct;
import com.zenderio.mobile.android.broadcastreceiver.GetProductDetailsBroadcastReceiver;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.adapter.MyBillsTopProvidersAdapter;
import com.zenderio.mobile.android.tioclient.ui.views.HeaderView;

import java.util.ArrayList;

import roboguice.inject.InjectResource;

public class MyBillsTopProvidersActivity extends ManagedAlertDialogActivity {

	/**
	 * This field is static so the search activity can set it without a reference to this instance,
	 * which also makes it shared by every instance. It is cleared in onCreate and
	 * onSearchRequested and consumed in onResume.
	 */
	private static String selectedProduct = null;

	private ArrayList<TopProduct> topProducts;

	private HeaderView titleView;
	private EditText searchProvidersField;
	private AdapterView popularProvidersGrid;
	private GetProductDetailsBroadcastReceiver getProductDetailsBroadcastReceiver;

	@Inject
	private ImageLoader imageLoader;
	@Inject
	private SearchManager searchManager;

	private AlertDialog errorAlertDialog;
	private String errorAlertDialogMessage;
	@InjectResource(android.R.drawable.ic_dialog_alert)
	private Drawable alertDialogIcon;

	/**
	 * These strings are read through the application instance when the object is constructed,
	 * which happens before onCreate.
	 */
	private String errorDialogTitle = TioClientApplication.getInstance().getString(
			R.string.error_dialog_title);
	private String loadingTopProvidersProgressStr = TioClientApplication.getInstance().getString(
			R.string.my_bills_top_providers_loading_progress);
	private String loadingLabel = TioClientApplication.getInstance().getString(
			R.string.my_bills_retrieving_details);
	private String errorLoadTopProviders = TioClientApplication.getInstance().getString(
			R.string.error_load_my_bills_top_providers);

	public static void setSelectedProduct(String selectedProduct) {
		MyBillsTopProvidersActivity.selectedProduct = selectedProduct;
	}
	
	private void bindViews() {
		titleView = (HeaderView) findViewById(R.id.popular_providers_title);
		searchProvidersField = (EditText) findViewById(R.id.searchProvidersField);
		popularProvidersGrid = (AdapterView) findViewById(R.id.popularProvidersGrid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bills_top_providers);
		bindViews();

		// Clearing the field keeps a pick left over from an earlier instance from starting a
		// lookup on the first onResume.
		selectedProduct = null;
		getProductDetailsBroadcastReceiver = new GetProductDetailsBroadcastReceiver(this);
		super.hideProgressDialog();
		
		topProducts = null;
		// A restored list skips the network request; because onSaveInstanceState stores only a
		// non-empty list, an empty result is fetched again.
		if (savedInstanceState != null) {
			topProducts = savedInstanceState.getParcelableArrayList("top_products");
		}
		if (topProducts == null) {
			createLoadingTopProvidersProgressDialog();
			// request the top products from the back end; the result arrives
			// through topProvidersBroadcastReceiver
			Intent intent = new Intent(this, ApiIntentService.class);
			intent.setAction(ApiActionTask.GetTopProducts.toString());
			startService(intent);
		} else {
			setupTopProductsView(topProducts);
		}

		// With no key listener the field cannot be typed into, so a tap opens the system search
		// dialog instead.
		searchProvidersField.setKeyListener(null);
		searchProvidersField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		// Undoes what onSearchRequested changed: the title is shown again and the field becomes
		// focusable once more.
		searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleView.setVisibility(View.VISIBLE);
				searchProvidersField.setFocusable(true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(topProvidersBroadcastReceiver, new IntentFilter(
				ApiActionTask.GetTopProducts.toString()));
		// onPause sets the receiver to null, so a new one is built on every resume after a pause;
		// the first resume uses the one from onCreate.
		if (getProductDetailsBroadcastReceiver == null) {
			getProductDetailsBroadcastReceiver = new GetProductDetailsBroadcastReceiver(this);
		}
		localBroadcastManager.registerReceiver(getProductDetailsBroadcastReceiver, new IntentFilter(
				ApiActionTask.GetProductDetails.toString()));
		// The search activity set this value before finishing. Clearing it after the lookup starts
		// keeps later resumes from repeating the request.
		if (selectedProduct != null) {
			showLoadingDialog();
			ApiIntentServiceHelpers.lookupProductDetails(this, selectedProduct);
			selectedProduct = null;
		}
	}

	@Override
	protected void onPause() {
		if (errorAlertDialog != null && errorAlertDialog.isShowing()) {
			errorAlertDialog.dismiss();
		}
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.unregisterReceiver(topProvidersBroadcastReceiver);
		localBroadcastManager.unregisterReceiver(getProductDetailsBroadcastReceiver);
		getProductDetailsBroadcastReceiver = null;
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A null or empty list is not saved, so onCreate fetches it again.
		if (topProducts != null && topProducts.size() > 0) {
			outState.putParcelableArrayList("top_products", topProducts);
		}
		// The message is saved with the flag so that the same text is shown when the dialog is
		// rebuilt.
		if (errorAlertDialog != null && errorAlertDialog.isShowing()) {
			outState.putBoolean("isErrorAlertDialogShowing", true);
			outState.putString("errorAlertDialogMessage",
					errorAlertDialogMessage);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Each flag defaults to false when absent, so only dialogs recorded as showing are
		// rebuilt.
		if (savedInstanceState.getBoolean("isSessionExpiredErrorDialogShowing", false)) {
			createSessionExpiredAlertDialog();
		}
		if (savedInstanceState.getBoolean("isLoadingBillerFlowDialogShowing", false)) {
			showLoadingDialog();
		}
		if (savedInstanceState.getBoolean("isErrorAlertDialogShowing",
				false)) {
			createErrorAlertDialog(savedInstanceState
					.getString("errorAlertDialogMessage"));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		this.getMenuInflater().inflate(R.menu.my_bills_top_providers_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the search item is handled; for any other item this returns false without calling
		// super.
		boolean handled = false;
		if (item.getItemId() == R.id.search_provider) {
			onSearchRequested();
			handled = true;
		}
		return handled;
	}

	// hides the title while the search dialog is shown
	@Override
	public boolean onSearchRequested() {
		// Besides logging the search, this hides the title and clears any pending selection, so a
		// stale pick is not looked up when the user returns.
		TioAnalytics.instance.logEvent(getString(R.string.Flurry_ADDBILL_SearchedBiller));
		searchProvidersField.setFocusable(false);
		titleView.setVisibility(View.GONE);
		selectedProduct = null;
		boolean result = super.onSearchRequested();
		Log.i("AUTOMATED_TEST_MARKER", "PRODUCT_SEARCH_REQUESTED");
		return result;
	}

	// Tell the caller that the user backed out of this screen
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		// The KeyBackPressed extra tells a back press apart from the error dialog's OK, which sets
		// RESULT_CANCELED with no data.
		i.putExtra(ApiIntentExtraKey.KeyBackPressed.toValue(), true);
		setResult(RESULT_CANCELED, i);
		finish();
	}

	protected BroadcastReceiver topProvidersBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The progress dialog is hidden first, whatever the outcome of the request.
			hideProgressDialog();
			boolean isSuccess = intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false);
			if (isSuccess) {
				topProducts = intent.getParcelableArrayListExtra("top_products");
				setupTopProductsView(topProducts);
			} else {
				// A missing errorCode defaults to GEN_InvalidRequest, which leads to the generic
				// load-error dialog.
				TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(
						ApiIntentExtraKey.errorCode.toValue(),
						TioApiResponseCode.GEN_InvalidRequest.toValue()));
				// An authentication failure gets the session-expired dialog; any other failure
				// gets the load error, whose OK finishes the screen.
				if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
					createSessionExpiredAlertDialog();
				} else {
					createErrorAlertDialog(errorLoadTopProviders);
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void setupTopProductsView(ArrayList<TopProduct> topProducts) {
		// Each call installs a new adapter and a new click listener on the grid.
		popularProvidersGrid.setAdapter(new MyBillsTopProvidersAdapter(this, topProducts,
				imageLoader));

		popularProvidersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TioAnalytics.instance.logEvent(getString(R.string.Flurry_ADDBILL_PopularBiller));
				// The loading dialog stays up until the details reply is handled by the receiver
				// registered in onResume.
				showLoadingDialog();
				TopProduct topProduct = (TopProduct) parent.getItemAtPosition(position);
				ApiIntentServiceHelpers.lookupProductDetails(MyBillsTopProvidersActivity.this,
						topProduct.getProductCode());
			}
		});
	}

	/**
	 * This returns null between onPause and the next onResume.
	 */
	public GetProductDetailsBroadcastReceiver getProductDetailsBroadcastReceiver() {
		return getProductDetailsBroadcastReceiver;
	}

	private void createLoadingTopProvidersProgressDialog() {
		super.showProgressDialog(loadingTopProvidersProgressStr);
	}

	private void showLoadingDialog() {
		super.showProgressDialog(loadingLabel);
	}

	private void createErrorAlertDialog(String message) {
		// The message is stored so that onSaveInstanceState can persist it.
		errorAlertDialogMessage = message;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(errorDialogTitle);
		builder.setMessage(message);
		builder.setIcon(alertDialogIcon);
		// The dialog cannot be cancelled, so OK is the only way out, and it ends this screen with
		// RESULT_CANCELED.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				MyBillsTopProvidersActivity.this.setResult(RESULT_CANCELED);
				MyBillsTopProvidersActivity.this.finish();
			}
		});
		errorAlertDialog = builder.show();
	}
}
