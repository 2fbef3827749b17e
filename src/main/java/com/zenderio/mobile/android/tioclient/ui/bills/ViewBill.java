/*
 * Presents one bill: the account passed in the intent fills the summary section, the balance-as-of
 * date and the posting-type rows of products in the same group, and the pay and autopay buttons
 * start the matching flows. An optional web presentment loads a URL built from the session id and
 * account id into a WebView and hides the progress dialog when loading reaches 100 percent.
 * Pressing back returns RESULT_OK with a back-pressed flag so the caller can tell it apart from
 * other results.
 */
package com.zenderio.mobile.android.tioclient.ui.bills;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.inject.Inject;
import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.ProductPostingTimeType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProductSummaryDatabase;
import com.zenderio.mobile.android.tioclient.ui.bills.autopay.AutopaySetup;
import com.zenderio.mobile.android.tioclient.ui.bills.autopay.AutopayView;
import com.zenderio.mobile.android.tioclient.ui.views.PostingTypeView;
import com.zenderio.mobile.android.tioclient.utilities.AuthenticationManager;

public class ViewBill extends ManagedAlertDialogActivity {

	public static final int REQUEST_CODE = 5423;

	WebView mBillPresentment;

	ViewFlipper mFlipper;

	Button mPayBillButton;

	Button mSetupAutopayButton;

	TextView mBalanceAsOfDate;

	BillPayAccount mAccount;

	LinearLayout mPostingTypes;

	LinearLayout mBalanceSection;

	@Inject
	private AuthenticationManager mAuthenticationManager;

	/**
	 * Never set to true here, so the web presentment path and the flipper change are not reached
	 * unless a subclass sets it.
	 */
	boolean webPresentmentEnabled = false;

	ViewBillWebChromeClient mViewBillWebChromeClient = new ViewBillWebChromeClient();

	/**
	 * Initialize our references.
	 */
	private void bindViews() {
		mBillPresentment = (WebView) findViewById(R.id.view_bill_web_presentment);
		mFlipper = (ViewFlipper) findViewById(R.id.view_bill_web_baked_flipper);
		mPayBillButton = (Button) findViewById(R.id.pay_bill);
		mSetupAutopayButton = (Button) findViewById(R.id.setup_autopay);
		mBalanceAsOfDate = (TextView) findViewById(R.id.account_balance_as_of_date);
		mPostingTypes = (LinearLayout) findViewById(R.id.posting_types);
		mBalanceSection = (LinearLayout) findViewById(R.id.balance_section);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extra key is built with toString(), exactly as in ShowBill; both sides must stay the
		// same for the account to arrive.
		mAccount = getIntent().getParcelableExtra(
				ApiIntentExtraKey.BillPayAccounts.toString());
		
		TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_BillPresentment));

		//add support for custom bill views
		if(mAccount.hasCustomViewBill()){
			// A custom bill view replaces the standard layout, but bindViews and initializeViews
			// still look up the same view ids, so the custom view has to provide them.
			setContentView(mAccount.getCustomViewBill(this));
		} else {
			setContentView(R.layout.bill_view);
		}

		// Must run after setContentView, since findViewById only searches the content that has
		// been set.
		bindViews();

		initializeViews();

	}

	/**
	 * Initialize our views.
	 */
	private void initializeViews() {

		ViewGroup parent = (ViewGroup) findViewById(R.id.view_bill_section);

		if (mAccount != null) {
			mAccount.ApplyToViewGroup(parent);
		}

		if (webPresentmentEnabled) {
			handleWebPresentment();
		} else {
			// Without web presentment the pay button is enabled at once.
			mPayBillButton.setEnabled(true);
		}

		mPayBillButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// canPayInApp gates both the pay and the autopay button; accounts that fail it
				// only get the cash-only alert.
				if (mAccount.canPayInApp()) {
					TioAnalytics.instance.logEvent(getString(R.string.Flurry_BILLPAY_PayNow));
					PayBill.payBill(ViewBill.this, mAccount);
				} else {
					QuickAlert(getString(R.string.cash_only_account),getString(R.string.cash_only_apology));
				}

			}
		});
		
		// if force full payment is set and no amount is due
		// don't display this button
		if(SettingsHelper.forceFullPayment() && mAccount.getTotalAmountDue() == 0.00)
			mPayBillButton.setVisibility(Button.GONE);

		mSetupAutopayButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (mAccount.canPayInApp()) {
					// A null autopay interval means no autopay exists yet, so the setup flow
					// starts; otherwise the existing autopay is shown.
					if (mAccount.getAutopayInterval() == null) {
						AutopaySetup.SetupAutopay(ViewBill.this, mAccount);
					} else {
						AutopayView.ViewAutopay(ViewBill.this, mAccount);
					}
				} else {
					QuickAlert(getString(R.string.cash_only_account),getString(R.string.cash_only_apology));
				}

			}
		});

		// Replaces the %DATE% placeholder in the resource text with the balance's effective date
		// in the app's configured date format.
		String balance_due_title_string = getString(
				R.string.account_balance_as_of_date).replace(
				"%DATE%",
				mAccount.getBalanceEffectiveDate().toString(
						SettingsHelper.getDateFormat()));

		mBalanceAsOfDate.setText(balance_due_title_string);

		try {

			Cursor c = ProductSummaryDatabase
					.query_other_products_in_group(mAccount);

			createButtons(c);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Could not load", mAccount.getProductCode());
			// If the posting types cannot be loaded, the alert shown here also cancels the
			// activity.
			QuickAlertCancelActivity("Error", "Can not load this bill at this time ");
		}

		// Accounts without an available balance get no balance section at all.
		if (!mAccount.hasAvailableBalance()) {
			mBalanceSection.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Builds one row per cursor row like SelectPostingType.createButtons, but with display-only
	 * PostingTypeView rows and no configuration request or account attached.
	 */
	public void createButtons(Cursor c) {

		while (c.moveToNext()) {

			PostingTypeView mButton = new PostingTypeView(this);
			mButton.setTag(c.getString(c.getColumnIndex("product_code")));
			mButton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mButton.setType(ProductPostingTimeType.fromValue(c.getInt(c
					.getColumnIndex("product_posting_type"))), c.getInt(c
					.getColumnIndex("product_posting_min_quantity")),
					c.getInt(c.getColumnIndex("product_posting_max_quantity")));

			mPostingTypes.addView(mButton);
		}
	}

	/**
	 * The progress dialog shown here stays up until the chrome client sees progress 100.
	 */
	private void handleWebPresentment() {
		mBillPresentment.setWebChromeClient(mViewBillWebChromeClient);
		String previewUrl = String.format(
				getString(R.string.BILL_PRESENTMENT_URL),
				mAuthenticationManager.retrieveSessionId(),
				mAccount.getIndexedAccountId());

		mBillPresentment.loadUrl(previewUrl);

		showProgressDialog(getString(R.string.loading_bill_details));
	}

	public static void ShowBill(Activity activity, BillPayAccount account) {
		Intent i = new Intent(activity, ViewBill.class);
		i.putExtra(ApiIntentExtraKey.BillPayAccounts.toString(), account);
		activity.startActivityForResult(i, REQUEST_CODE);
	}

	public ViewBillWebChromeClient getWebChromeClient() {
		return mViewBillWebChromeClient;
	}

	public Button getPayBillButton() {
		return mPayBillButton;
	}

	/** Called when the activity is back pressed. */
	@Override
	public void onBackPressed() {
		// RESULT_OK plus a true back-pressed extra lets the caller tell a back press from a
		// completed action.
		Intent i = new Intent();
		i.putExtra(ApiIntentExtraKey.KeyBackPressed.toValue(), true);
		setResult(Activity.RESULT_OK, i);
		finish();

	}

	/**
	 * Final implementation of the Web chrome client.
	 */
	public final class ViewBillWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Only the 100 percent report flips to the flipper's second child and hides the
			// dialog; earlier reports leave the screen unchanged.
			if (progress == 100) {
				mFlipper.setDisplayedChild(1);
				hideProgressDialog();
			}
		}
	}

}
