/*
 * Shows biller search results and hands the chosen product code back to
 * MyBillsTopProvidersActivity. When launched with ACTION_SEARCH it queries the products content
 * provider for names containing the query and binds the rows to the list. When launched with
 * ACTION_VIEW (a suggestion pick), or when a row is clicked, it stores the product code in
 * MyBillsTopProvidersActivity's static field and finishes, and that activity's onResume then
 * starts the lookup. Dialogs are dismissed on pause, recorded as Bundle flags on save, and the
 * loading and lookup-error ones are rebuilt on restore. Every activity it starts is started for a
 * result, so a returned "TargetActivity" extra can unwind this screen.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProductSummaryContentProvider;
import com.zenderio.mobile.android.tioclient.provider.ProviderMetadata;
import com.zenderio.mobile.android.tioclient.ui.adapter.MyBillsProviderSearchCursorAdapter;

import roboguice.activity.RoboListActivity;

public class MyBillsProviderSearchActivity extends RoboListActivity {

	@Inject
	private ImageLoader imageLoader;
	/**
	 * Each dialog field stays null until its dialog is built, so every use checks for null before
	 * calling isShowing.
	 */
	private ProgressDialog loadingBillerFlowDialog;
	private AlertDialog billerLookupFlowErrorDialog;
	private AlertDialog sessionExpiredErrorDialog;

	/**
	 * A key is written only while its dialog is showing, and it is read back with false as the
	 * default, so an absent key means the dialog was closed.
	 */
	private static final String IS_LOADING_BILLER_FLOW_DIALOG_SHOWING = "isLoadingBillerFlowDialogShowing";
	private static final String IS_BILLER_LOOKUP_FLOW_ERROR_DIALOG_SHOWING = "isBillerLookupFlowErrorDialogShowing";
	private static final String IS_SESSION_EXPIRED_ERROR_DIALOG_SHOWING = "isSessionExpiredErrorDialogShowing";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bills_provider_search_results);
		Intent intent = getIntent();

		String intentAction = intent.getAction();
		// When the user carries out a search the search is launched (has action
		// of SEARCH) and activated here with the search string
		if (intentAction.equals(Intent.ACTION_SEARCH)) {
			// This is the only path that fills the list; the ACTION_VIEW path finishes without
			// showing results.
			String query = intent.getStringExtra(SearchManager.QUERY);
			// repopulate cursor
			performSearch(query);
		}

		else if (intentAction.equals(Intent.ACTION_VIEW)) {
			// Called as a result of the user selecting a search item from the
			// suggestions drop-down list
			intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
			// The code travels through a static field rather than setResult, because
			// MyBillsTopProvidersActivity reads it and clears it in onResume once this screen has
			// finished.
			MyBillsTopProvidersActivity.setSelectedProduct(intent
					.getStringExtra(SearchManager.EXTRA_DATA_KEY));
			finish();
		}
	}

	protected void onPause() {
		// Dismissing here keeps open dialogs from staying attached to a window that is going away.
		if (loadingBillerFlowDialog != null && loadingBillerFlowDialog.isShowing()) {
			loadingBillerFlowDialog.dismiss();		
		}
		if (billerLookupFlowErrorDialog != null && billerLookupFlowErrorDialog.isShowing()) {
			billerLookupFlowErrorDialog.dismiss();
		}
		if (sessionExpiredErrorDialog != null && sessionExpiredErrorDialog.isShowing()) {
			sessionExpiredErrorDialog.dismiss();
		}
		super.onPause();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		if (loadingBillerFlowDialog != null && loadingBillerFlowDialog.isShowing()) {
			outState.putBoolean(IS_LOADING_BILLER_FLOW_DIALOG_SHOWING, true);
		}
		if (billerLookupFlowErrorDialog != null && billerLookupFlowErrorDialog.isShowing()) {
			outState.putBoolean(IS_BILLER_LOOKUP_FLOW_ERROR_DIALOG_SHOWING, true);
		}
		if (sessionExpiredErrorDialog != null && sessionExpiredErrorDialog.isShowing()) {
			outState.putBoolean(IS_SESSION_EXPIRED_ERROR_DIALOG_SHOWING, true);
		}
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the loading dialog and the lookup-error dialog are rebuilt from their flags.
		if (savedInstanceState.getBoolean(IS_LOADING_BILLER_FLOW_DIALOG_SHOWING, false)) {
			showLoadingDialog();
		}
		if (savedInstanceState.getBoolean(IS_BILLER_LOOKUP_FLOW_ERROR_DIALOG_SHOWING, false)) {
			createBillerLookupFlowErrorDialog();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list is backed by a cursor adapter, so the item at the position is the Cursor moved
		// to that row.
		Cursor c = (Cursor) l.getItemAtPosition(position);
		// Get the product code from this row in the database.
		MyBillsTopProvidersActivity.setSelectedProduct(c.getString(c
				.getColumnIndex("product_code")));
		finish();
	}

	private void performSearch(String query) {
		// perform search here
		String selection = String.format("(%s LIKE ?)",
				"name");
		String[] selectionArgs = { "%" + query + "%" };
		String sortOrder = "name";
		// managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
		Cursor cursor = managedQuery(
				ProviderMetadata.TableProducts.SEARCH_SUGGEST_MANUAL_URI,
				ProductSummaryContentProvider.MY_BILLS_PROVIDER_SEARCH_PROJECTION,
				selection, selectionArgs, sortOrder);

		// A null cursor leaves no adapter set, and the list stays empty.
		if (cursor != null) {
			// from and to are parallel arrays: asset_path goes to icon, name to billerName and
			// category_name to billerCategory.
			String[] from = new String[] {
					"asset_path",
					"name",
					"category_name" };

			int[] to = new int[] { R.id.icon, R.id.billerName,
					R.id.billerCategory };

			MyBillsProviderSearchCursorAdapter adapter = new MyBillsProviderSearchCursorAdapter(
					this, R.layout.my_bills_provider_search_result_row, cursor,
					from, to, 0, imageLoader);

			setListAdapter(adapter);
		}
	}	

	private void showLoadingDialog() {
		loadingBillerFlowDialog = ProgressDialog
				.show(this, "", getString(R.string.dialog_loading_label));
	}

	private void createBillerLookupFlowErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.error_dialog_title));
		builder.setMessage(getString(R.string.error_biller_lookup_flow));
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		billerLookupFlowErrorDialog = builder.show();
	}
	
	@Override
	public void startActivity(Intent i) {
		// Every startActivity from this activity becomes a request for a result with code 1, so
		// onActivityResult sees each child's return.
		this.startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without a TargetActivity extra are ignored, and the screen stays open.
		if (data != null && data.hasExtra("TargetActivity")) {
			returnToTarget(data);
		}
	}

	/**
	 * If the target names another class, this screen passes it on in a RESULT_CANCELED result and
	 * finishes, so each screen in the chain closes in turn until the named activity is reached; if
	 * the target is this class, the screen stays.
	 */
	protected void returnToTarget(Intent data) {
		Intent returnData = new Intent();
		String target = data.getStringExtra("TargetActivity");
		if (!target.equals(this.getClass().getName())) {
			returnData.putExtra("TargetActivity", target);
			this.setResult(RESULT_CANCELED, returnData);
			this.finish();
		}
	}
}
