package com.zenderio.mobile.android.tioclient.ui.bills;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.espiandev.showcaseview.ShowcaseView;
import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.TioApiResponseCode;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.broadcastreceiver.GetProductDetailsBroadcastReceiver;
import com.zenderio.mobile.android.tioclient.FeatureGates;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.service.ApiIntentService;
import com.zenderio.mobile.android.tioclient.service.CacheService;
import com.zenderio.mobile.android.tioclient.ui.adapter.MyBillsListAdapter;
import com.zenderio.mobile.android.tioclient.ui.addBill.AddNewBillActivity;
import com.zenderio.mobile.android.tioclient.ui.addBill.AddNewBillFormActivity;
import com.zenderio.mobile.android.tioclient.ui.product.ProductLookupFlow;
import com.zenderio.mobile.android.tioclient.utilities.ConfigUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MyBillsActivity extends ManagedAlertDialogActivity {
    /* Private View References */
    private TextView myBillsRefreshDateTextView;
    private ListView myBillsListView;
    private View bills_empty;
    private View bills_loading;
    private Button addNewBillButton;

    /* Private IntentReceiver References */
    private GetProductDetailsBroadcastReceiver productDetailsBroadcastReceiver;

	/**
	 * A cache refresh broadcast rebuilds the list from CacheService.
	 */
	private BroadcastReceiver mCacheAccountsUpdated = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			bindDefaultAdapter();
		}
	};

    /* Instance Fields */
    public boolean waitingForDetails = false;
    private ProgressDialog deleteBillProgressDialog;
    private Toast deleteBillToast;
    private static final String KEY_NO_ACCOUNTS_FOUND = "NoAccountsFound";
    private static final String KEY_SELECTED_BPA = "SelectedBPA";
    protected BillPayAccount mSelectedAccount;

    @Inject
	private ImageLoader imageLoader;
    
    private boolean cancelled = false;

    @Inject
	private ConfigUtility configUtility;

    /* Error Messages */
    public static String getIndexedBillsErrorMessage = "Error retrieving Indexed Billers";

    /* String Constants (from Strings.xml) */
    private String loadingBillsDialogLabel = TioClientApplication.getInstance().getString(R.string.dialog_loading_bills);
    private String errorDialogTitle = TioClientApplication.getInstance().getString(R.string.error_dialog_title);
    private String updatedDatePattern = TioClientApplication.getInstance().getString(R.string.my_bills_updated_date_pattern);
    private String deleteAccountConfirmationMessage = TioClientApplication.getInstance().getString(R.string.delete_bill_confirmation_message);
    private String deleteBillPositiveButton = TioClientApplication.getInstance().getString(R.string.delete_bill_positive_button);
    private String deleteBillProgressMessage = TioClientApplication.getInstance().getString(R.string.delete_bill_progress_message);
    private String deleteBillFailureMessage = TioClientApplication.getInstance().getString(R.string.delete_bill_failure_message);
    private String cancelButtonLabel = TioClientApplication.getInstance().getString(R.string.cancel_button_label);
    private String deleteBillSuccessMessage = TioClientApplication.getInstance().getString(R.string.delete_bill_success_message);

    /* Whether the last indexed accounts result contained no accounts */
    private boolean noAccountsFound = false;
    private boolean jumpedToNewBillAlready = false;
    /* Alert Dialog Messages */
    private String deleteAccountIndexedId;
    private String deleteAccountAlertDialogTitle ="";
    private AlertDialog deleteAccountAlertDialog;



    /* Intent Receiver - Receives on delete bill complete, shows the result to the user */
    protected BroadcastReceiver deleteIndexedAccountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (deleteBillProgressDialog != null && deleteBillProgressDialog.isShowing())
                deleteBillProgressDialog.dismiss();

            // Check if the intent result was successful
            if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {
                createDeleteBillToastMessage(deleteBillSuccessMessage);
            }
            else {
                // A missing error code falls back to GEN_InvalidRequest, which leads to the
                // generic failure toast. Only GEN_AuthenticationFailed produces the
                // session-expired dialog.
                TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_InvalidRequest.toValue()));
                if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
                    createSessionExpiredAlertDialog();
                }
                else {
                    createDeleteBillToastMessage(deleteBillFailureMessage);
                }
            }
        }
    };

	private CacheService mCacheService;

	ServiceConnection mCacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mCacheService = ((CacheService.LocalBinder)service).getService();
			// The service may bind before it has any accounts. In that case the list stays in its
			// loading state until the cache-updated broadcast arrives.
			if (mCacheService.billPayAccounts != null)
				bindDefaultAdapter();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mCacheService = null;
		}
	};

    /**
     * The broadcast receiver listens to broadcast data from the pipe and is receiving the intent data.
     */
    protected BroadcastReceiver indexedAccountsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismiss the progress dialog before continuing
            hideProgressDialog();

            // Decide behaviour based on the Intent results
            processIndexedAccountsIntentData(intent);
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bills);
		
		bindViews();
		
		final MyBillsActivity context = this;

		productDetailsBroadcastReceiver = new GetProductDetailsBroadcastReceiver(context);

		addNewBillButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TioAnalytics.instance.logEvent(getString(R.string.Flurry_ADDBILL_AddNewBill));
				// In single biller mode, the add-bill flow skips the provider list. The progress
				// dialog covers the wait for product details.
				if (configUtility.isSingleBillerMode()) {
					// Show progress dialog before retrieving product details
					showProgressDialog(getApplicationContext().getString(R.string.my_bills_retrieving_details));
					jumpToAddNewBill();
				}
				else {
					startActivity(new Intent(context, MyBillsTopProvidersActivity.class));
				}
			}
		});

		if (savedInstanceState != null) {
			// Restored so that the add-bill redirect state survives rotation.
			jumpedToNewBillAlready = savedInstanceState.getBoolean("jumpedToNewBillAlready", false);
		}

		myBillsListView.setOnItemLongClickListener(
			new ListView.OnItemLongClickListener() {
                /* Methods */
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// While drilled into a parent account, long presses are not consumed, so child
					// rows cannot be deleted from here.
					if (mSelectedAccount != null)
						return false;
					BillPayAccount account = (BillPayAccount) parent.getItemAtPosition(position);
					createDeleteAccountAlertDialog(context, account.getAccountNickname(), account.getIndexedAccountId());
					return true;
				}
			});

		myBillsListView.setOnItemClickListener(
			new ListView.OnItemClickListener() 
			{
				
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
				{
					BillPayAccount account = (BillPayAccount) parent.getItemAtPosition(pos);
					// An account that needs a refresh can be opened only once it has been updated.
					// A parent account becomes the selection only if nothing is selected yet, so
					// the selection stays at one level.
					if (!account.isRefreshRequired() || account.isUpdated()) {
						if (mSelectedAccount == null && account.hasChildren())
							mSelectedAccount = account;
						if (account.hasChildren())
							bindDefaultAdapter();
						else
							ViewBill.ShowBill(MyBillsActivity.this, account);
					} else {
						Toast.makeText(context, "Bill requires refreshing", Toast.LENGTH_SHORT).show();
					}
				}
			});
		
		// The date pattern comes from the settings, with Canadian locale symbols. The stamp shows
		// when this screen was created, not when the data was fetched.
		DateFormat df = new SimpleDateFormat(SettingsHelper.getDateFormat(), Locale.CANADA);
		myBillsRefreshDateTextView.setText(String.format(updatedDatePattern, df.format(new Date())));
		
	    // Restore the display state from any saved instance
	    if (savedInstanceState != null) {
	    	this.RestoreInstanceState(savedInstanceState);
	    }

		Intent cacheService = new Intent(this, CacheService.class);
		bindService(cacheService, mCacheServiceConnection, BIND_AUTO_CREATE);

		// Show the coachmark only on the first run of this screen
		boolean first_run = getSharedPreferences("first_run_mybills", MODE_PRIVATE).getBoolean("first_run", true);
		if (first_run) {
			showcase();
			getSharedPreferences("first_run_mybills", MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
		}
	}

	private boolean showcaseDisplayed = false;
	private void showcase() 
	{
        // This guard prevents showcase from stacking a second coachmark when it is called again
        // from handleEmptyBillList.
        if (!showcaseDisplayed && FeatureGates.AreCoachmarksEnabled())
        {
			ShowcaseView.insertShowcaseView(addNewBillButton, this).show();
			showcaseDisplayed = true;
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Binding happens in onCreate, so unbinding here keeps the two calls paired across the
		// activity's lifetime.
		unbindService(mCacheServiceConnection);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		bindDefaultAdapter();

		// Initialize the ProductDetailsBroadcastReceiver if it is null
		if (productDetailsBroadcastReceiver == null)
			productDetailsBroadcastReceiver = new GetProductDetailsBroadcastReceiver(this);

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Register local broadcast receivers
		localBroadcastManager.registerReceiver(deleteIndexedAccountReceiver,
				new IntentFilter(ApiActionTask.RemoveIndexedAccount.toString()));

		localBroadcastManager.registerReceiver(mCacheAccountsUpdated, new IntentFilter("ACTION_CACHE_UPDATED_INDEXED_ACCOUNTS"));
		localBroadcastManager.registerReceiver(indexedAccountsReceiver, new IntentFilter(ApiActionTask.GetIndexedAccounts.toString()));

		// The product-details receiver is registered only in single biller mode. onPause checks
		// the same condition so that register and unregister stay matched.
		if (this.configUtility.isSingleBillerMode()) {
			localBroadcastManager.registerReceiver(productDetailsBroadcastReceiver,
					new IntentFilter(ApiActionTask.GetProductDetails.toString()));
		}
	}

	@Override
	protected void onPause() 
	{
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Unregister local broadcasts
		localBroadcastManager.unregisterReceiver(mCacheAccountsUpdated);
		localBroadcastManager.unregisterReceiver(indexedAccountsReceiver);
		localBroadcastManager.unregisterReceiver(deleteIndexedAccountReceiver);

		// ProductDetailsBroadcastReceiver is only registered in single biller mode
		if (this.configUtility.isSingleBillerMode()) {
			localBroadcastManager.unregisterReceiver(productDetailsBroadcastReceiver);
		}

        // Dialogs and toasts are closed on pause so that they do not outlive the visible screen.
        if(deleteBillProgressDialog != null && deleteBillProgressDialog.isShowing())
            deleteBillProgressDialog.dismiss();

        if(deleteBillToast != null)
            deleteBillToast.cancel();

        // super.onPause is called last, after all receivers have been unregistered.
        super.onPause();
	}
	
	 /**
     * This is called when we have to rotate the screen, serialize all the data if working.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Captures if the delete account alert dialog is currently displaying
        if (deleteAccountAlertDialog != null) {
            // Dialog state is saved only while the delete dialog is actually showing. A dismissed
            // dialog is not restored.
            if (deleteAccountAlertDialog.isShowing()) {
                outState.putString("deleteAccountAlertDialogTitle", deleteAccountAlertDialogTitle);
                outState.putString("deleteAccountIndexedId", deleteAccountIndexedId);
                outState.putBoolean("isDeleteAccountAlertDialogShowing", true);
            }
        }


        outState.putBoolean("jumpedToNewBillAlready", jumpedToNewBillAlready);

    	// Store the fact that we found no accounts
    	outState.putBoolean(MyBillsActivity.KEY_NO_ACCOUNTS_FOUND, noAccountsFound);
    	
    	// Store the selected BillPayAccount
		outState.putParcelable(KEY_SELECTED_BPA, mSelectedAccount);
		
		// Always call super to store any dialog information
		super.onSaveInstanceState(outState);
    }
    /**
     * This is called from onCreate after the views and listeners exist, so restored dialogs and
     * the rebind have a valid view hierarchy.
     */
    protected void RestoreInstanceState(Bundle savedInstanceState) {
    	// Restore our fields
    	noAccountsFound = savedInstanceState.getBoolean(KEY_NO_ACCOUNTS_FOUND, false);
		// A restored selection keeps the user inside the drilled-in parent account after rotation.
		mSelectedAccount = savedInstanceState.getParcelable(KEY_SELECTED_BPA);
 
    	// Restore the Error Dialog if the user was viewing it during the rotate
    	if (savedInstanceState.getBoolean("isSessionExpiredErrorDialogShowing", false)) {
    		createSessionExpiredAlertDialog();
    	}

        // Restore the Delete Account Alert Dialog if the user was viewing it when the rotate occurred
        if (savedInstanceState.getBoolean("isDeleteAccountAlertDialogShowing", false)) {
            createDeleteAccountAlertDialog(this, savedInstanceState.getString("deleteAccountAlertDialogTitle"), savedInstanceState.getString("deleteAccountIndexedId"));
        }

        // Restore the Delete Bill Progress Dialog if the user was viewing it during the rotate
        if (savedInstanceState.getBoolean("isDeleteBillProgressDialogShowing", false)) {
            createDeleteBillProgressDialog();
        }

		// This has no effect until the cache service connects. The connection callback repeats the
		// bind at that point.
		bindDefaultAdapter();
	}

    /**
     * Create an AlertDialog with the getIndexedBillsErrorMessage string
     */
    private void createGetIndexedBillsErrorDialog() {
        this.QuickAlertCancelActivity(errorDialogTitle, getIndexedBillsErrorMessage);
    }

    /**
     * Create an AlertDialog to allow the user to choose whether or not to delete their bill.
     */
    public static void createDeleteAccountAlertDialog(final MyBillsActivity context, String title, final String indexedAccountId) 
    {
        // The title and id are stored on the activity before the dialog is shown.
        // onSaveInstanceState reads them from there to recreate the dialog after rotation.
        context.deleteAccountAlertDialogTitle = title;
        context.deleteAccountIndexedId = indexedAccountId;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.deleteAccountAlertDialogTitle);
        builder.setMessage(context.deleteAccountConfirmationMessage);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);

        builder.setPositiveButton(context.deleteBillPositiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The progress dialog is shown before the service call starts.
                // deleteIndexedAccountReceiver dismisses it when the result broadcast arrives.
                context.createDeleteBillProgressDialog();
                Intent intent = new Intent(context, ApiIntentService.class);
                intent.setAction(ApiActionTask.RemoveIndexedAccount.toString());
                intent.putExtra(ApiIntentExtraKey.IndexedAccountId.toString(), indexedAccountId);
                context.startService(intent);
            }
        });

        builder.setNegativeButton(context.cancelButtonLabel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        context.deleteAccountAlertDialog = builder.show();
    }

    /**
     * Create a showing ProgressDialog for when we try to delete our indexed account
     */
    private void createDeleteBillProgressDialog() {
        // Keep this reference so that the result receiver and onPause can dismiss the dialog.
        this.deleteBillProgressDialog = ProgressDialog.show(MyBillsActivity.this, "", deleteBillProgressMessage);
    }

    /**
     * Create a showing Toast with the result of deleting an indexed account
     * @param message the message to show
     */
    private void createDeleteBillToastMessage(String message) {
        // Keep this reference so that onPause can cancel a toast that is still showing.
        this.deleteBillToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        this.deleteBillToast.show();
    }

    /**
     * Process the IntentData from the pipe and set the list of IndexedAccounts.
     * @param intent
     */
    private void processIndexedAccountsIntentData(Intent intent) {
        // Check if the intent result was successful
        if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess.toValue(), false)) {

            // Process the list of BillPayAccounts from the intent
            ArrayList<BillPayAccount> billPayAccounts = intent.getParcelableArrayListExtra(ApiIntentExtraKey.BillPayAccounts.toString());

            // Rebind the list from the cache
            bindDefaultAdapter();

            // A null or empty account list is recorded as no accounts found. That flag is saved
            // across rotation, and the list itself is always rebuilt from the cache rather than
            // from this intent.
            if (billPayAccounts == null || billPayAccounts.size() <= 0) {
                noAccountsFound = true;
            }
        }

        else {
            // Try and determine the error by the API response code
            TioApiResponseCode responseCode = TioApiResponseCode.fromValue(intent.getIntExtra(ApiIntentExtraKey.errorCode.toValue(), TioApiResponseCode.GEN_InvalidRequest.toValue()));
            if (responseCode == TioApiResponseCode.GEN_AuthenticationFailed) {
                createSessionExpiredAlertDialog();
            }
            else {
                createGetIndexedBillsErrorDialog();
            }
        }
    }

    /**
     * In the case where there are no accounts, show the empty view instead of the list
     */
    private void handleEmptyBillList() {
		bills_empty.setVisibility(View.VISIBLE);
		bills_loading.setVisibility(View.GONE);
		myBillsListView.setVisibility(View.GONE);
		showcase();
    }

    private void startTopProviders() {
        Intent topProvidersIntent = new Intent(this, MyBillsTopProvidersActivity.class);
        startActivity(topProvidersIntent);
    }

	private void bindDefaultAdapter()
	{
		// Nothing happens until the cache service is bound and has loaded accounts. Calls from
		// onResume or onCreate that arrive before onServiceConnected are dropped, and
		// onServiceConnected rebinds once data exists.
		if (mCacheService != null && mCacheService.billPayAccounts != null)
		{
			// An empty list and a non-empty list both hide the loading view. This method is
			// therefore the only place that ends the loading state set up in bindViews.
			if (mCacheService.billPayAccounts.size() == 0)
				handleEmptyBillList();
			else
			{
				bills_empty.setVisibility(View.GONE);
				bills_loading.setVisibility(View.GONE);
				myBillsListView.setVisibility(View.VISIBLE);
			}

			hideProgressDialog();

			if (mSelectedAccount != null)
			{
				addNewBillButton.setVisibility(View.GONE);

				// While a parent account is selected, the list shows only its expanded children.
				// The add button is hidden so that new bills are added only from the top level.
				ArrayList<BillPayAccount> expanded_list = mSelectedAccount.expand();
				MyBillsListAdapter adapter = new MyBillsListAdapter(this,
						imageLoader,
						R.layout.my_bills_list_row,
						expanded_list); 
				myBillsListView.setAdapter(adapter);
			}
			else
			{
				addNewBillButton.setVisibility(View.VISIBLE);

				MyBillsListAdapter adapter = new MyBillsListAdapter(this,
						imageLoader,
						R.layout.my_bills_list_row,
						(ArrayList<BillPayAccount>) mCacheService.billPayAccounts.clone());

				myBillsListView.setAdapter(adapter);

				// Bring them to the add new bill form if they have come here but have nothing to see
				if (adapter.getCount() == 0 && !cancelled)
					addNewBillButton.performClick();

				myBillsListView.requestLayout();
				myBillsListView.invalidate();
			}
		}
	}
    
    /* Getters & Setters */
    public GetProductDetailsBroadcastReceiver getProductDetailsBroadcastReceiver() {
    	return this.productDetailsBroadcastReceiver;
    }

    public ListAdapter getAccountListAdapter() {
    	return myBillsListView.getAdapter();
    }

    public ListView getAccountListView() {
    	return myBillsListView;
    }

    public void setConfigUtility(ConfigUtility configUtility) {
        this.configUtility = configUtility;
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Back first returns from a drilled-in parent account to the full list. It leaves the
    	// screen only when no account is selected.
    	if ( mSelectedAccount != null)
    	{
    		try 
    		{
    			mSelectedAccount = null;
				this.bindDefaultAdapter();
			} 
    		catch (Exception e) 
    		{
				e.printStackTrace();
			}
    	}
    	else
    		super.onBackPressed();
    }
    
	private void jumpToAddNewBill()
	{
        if (mCacheService != null && mCacheService.lookupFlows != null)
        {
            // More than one lookup flow sends the user to the product list. Exactly one goes
            // straight to that product's first lookup form. A null list, or a cache service not yet
            // bound, means details have not arrived yet, so waitingForDetails is set instead.
            if (mCacheService.lookupFlows.size() > 1) 
            {
                // Go to the product list
                Intent addBillAccountIntent = new Intent(this, AddNewBillActivity.class);
                addBillAccountIntent.putExtra(KEY_PRODUCT_NAME, getString(R.string.SBM_PRODUCT_NAME));
                addBillAccountIntent.putParcelableArrayListExtra(KEY_PRODUCT_LOOKUP_FLOW, (ArrayList) mCacheService.lookupFlows);
                startActivityForResult(addBillAccountIntent, REQUEST_CODE);
            } 
            else 
            {
                // Go straight to the form
            	ProductLookupFlow lookupFlow = mCacheService.lookupFlows.get(0);
            	
                // If there's just one product, invoke the lookup form directly
                Intent addNewBillFormIntent = new Intent(this, AddNewBillFormActivity.class);
                addNewBillFormIntent.putExtra(ApiIntentExtraKey.ProductCode.toValue(), lookupFlow.getProductCode());
                addNewBillFormIntent.putExtra(KEY_PRODUCT_NAME, getString(R.string.SBM_PRODUCT_NAME));
                addNewBillFormIntent.putParcelableArrayListExtra(KEY_PRODUCT_LOOKUP_FIELDS, 
                		(ArrayList) 
                		lookupFlow.getLookupForms().get(0).getProductLookupFields());
                startActivityForResult(addNewBillFormIntent, REQUEST_CODE_FORMSCREEN);
            }
        }
        else
            waitingForDetails = true;
	}

    public void onActivityResult(int request_code, int result_code, Intent data)
    {
        super.onActivityResult(request_code, result_code, data);
        // A cancelled add-bill request (the user backed out) closes this screen as well; a result
        // that unwinds to a target activity was handled above. The flag is set first so that a
        // rebind does not auto-open the add-bill flow again.
        if (result_code == RESULT_CANCELED && (data == null || !data.hasExtra(KEY_TARGET_ACTIVITY)))
        {
        	cancelled  = true;
            finish();
        }
    }

	private static final String KEY_PRODUCT_NAME = "KEY_PRODUCT_NAME";
	private static final String KEY_PRODUCT_LOOKUP_FLOW = "productLookupFlows";
	private static final String KEY_PRODUCT_LOOKUP_FIELDS = "productLookupFields";
	/**
	 * These request codes distinguish the product-list launch from the direct-form launch.
	 * onActivityResult handles both the same way on cancellation.
	 */
	private static final int REQUEST_CODE = 10001;
	private static final int REQUEST_CODE_FORMSCREEN = 10002;

    /**
     * The screen starts in the loading state. Only bindDefaultAdapter switches it to the list or
     * the empty view.
     */
    private void bindViews() 
    {
		myBillsRefreshDateTextView = (TextView) findViewById(R.id.my_bills_refresh_date);
		myBillsListView = (ListView) findViewById(R.id.my_bills_list);
		addNewBillButton = (Button) findViewById(R.id.add_new_bill);
		bills_empty = findViewById(R.id.no_bills);
		bills_loading = findViewById(R.id.loading_bills);
		
		bills_empty.setVisibility(View.GONE);
		bills_loading.setVisibility(View.VISIBLE);
		myBillsListView.setVisibility(View.GONE);
	}
}
