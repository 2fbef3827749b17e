package com.zenderio.tablet.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenderio.mobile.android.api.enums.ApiActionTask;
import com.zenderio.mobile.android.api.enums.ApiIntentExtraKey;
import com.zenderio.mobile.android.api.enums.ProductPostingTimeType;
import com.zenderio.mobile.android.api.enums.SourcePaymentTypeEnum;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PaymentMethod;
import com.zenderio.mobile.android.tioclient.indexedpayments.methods.PlaceholderPaymentMethod;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProductSummaryDatabase;
import com.zenderio.mobile.android.tioclient.service.ApiIntentServiceHelpers;
import com.zenderio.mobile.android.tioclient.ui.bills.SelectPostingType;
import com.zenderio.mobile.android.tioclient.ui.bills.data.ProductConfiguration;
import com.zenderio.mobile.android.tioclient.ui.payment.AddBank;
import com.zenderio.mobile.android.tioclient.ui.payment.AddCredit;
import com.zenderio.mobile.android.tioclient.ui.views.FeesTextView;
import com.zenderio.mobile.android.tioclient.ui.views.PostingTypeButton;
import com.zenderio.tablet.State;
import com.zenderio.tablet.TabletDash;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Fragment that lists the posting types for the selected bill-pay account and shows the fee for
 * each one. The fee is computed for the amount typed, held in amount.
 */
public class PaymentFragment extends BaseFragment {
	private PaymentMethodSelected paymentMethodSelectedHandler;
	private ViewGroup main;
	ViewHolder viewHolder;
	/**
	 * Every fee shown is computed from this value; the amount field's listener sets it and fills
	 * the fees again.
	 */
	BigDecimal amount = new BigDecimal(5);
	private State mState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) super.onCreateView(inflater, container,
				savedInstanceState);
		// Both this lookup and the ViewHolder fields depend on the base layout providing
		// main_section. The ViewHolder must be built only after the payment layout is added here,
		// because its fields are looked up from main when it is created.
		main = (ViewGroup) v.findViewById(R.id.main_section);
		main.addView(inflater.inflate(R.layout.payment_fragment, null));
		viewHolder = new ViewHolder();
		setVisibility(View.GONE);
		// Pay Now starts disabled; update turns it on once a bill and a method are chosen.
		viewHolder.payNow.setEnabled(false);
		viewHolder.payNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payNow();
			}
		});
		viewHolder.amountSection.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that is not a number counts as no amount, which the range check refuses.
				try {
					amount = new BigDecimal(s.toString());
				} catch (NumberFormatException e) {
					amount = BigDecimal.ZERO;
				}
				// Each row whose configuration has come (kept as its fee's tag) shows the fee for
				// this amount.
				for (int i = 0; i < viewHolder.mPostingTypes.getChildCount(); i++) {
					ViewGroup row = (ViewGroup) viewHolder.mPostingTypes.getChildAt(i);
					if (row.findViewById(R.id.summarized_fees).getTag() != null)
						populateViewWithFees(row, (ProductConfiguration) row.findViewById(R.id.summarized_fees).getTag());
				}
			}
		});
		return v;

	}

	class ViewHolder {
		ViewGroup paymentDetails = (ViewGroup) main.findViewById(R.id.billView);
		ViewGroup mPostingTypes = (ViewGroup) main
				.findViewById(R.id.posting_types);
		Button payNow = (Button) main.findViewById(R.id.pay_now);
		EditText amountSection = (EditText) main.findViewById(R.id.payment_amount);
	}

	@Override
	public void receiveBroadcast(Context ctx, Intent intent) {
		// Replies are matched to their rows by product code. On success the code comes from the
		// parcelled configuration; on failure it comes from the ProductCode extra. Both are used
		// as the view tag set in createButtons.
		if (intent.getAction().equals(
				ApiActionTask.GetProductConfiguration.name())) {
			// When handleAuthenticationError returns true, it has already dealt with the intent,
			// and no row is updated. The cast requires that the host activity is a
			// ManagedAlertDialogActivity.
			if (!((ManagedAlertDialogActivity) getActivity())
					.handleAuthenticationError(intent)) {
				if (intent.getBooleanExtra(ApiIntentExtraKey.isSuccess
						.toValue(), false)) {
					ProductConfiguration mConfiguration = intent
							.getParcelableExtra(ApiIntentExtraKey.ProductConfig
									.toValue());
					String product_code = mConfiguration.getProductCode();
					// If no button carries this tag, findViewWithTag returns null, and populating
					// the fees would then throw.
					ViewGroup v = (ViewGroup) viewHolder.mPostingTypes
							.findViewWithTag(product_code);
					populateViewWithFees(v, mConfiguration);
				} else {
					String product_code = intent
							.getStringExtra(ApiIntentExtraKey.ProductCode
									.toValue());
					ViewGroup v = (ViewGroup) viewHolder.mPostingTypes
							.findViewWithTag(product_code);
					populateViewWithError(v);
				}
			}
		}
	}

	private void updateDisplay() {

	}

	/**
	 * As the phone's SelectPaymentMethod does: an amount outside the bill's range for the method's
	 * type (a card's or a bank's for a new one) is refused with the limit. Any other goes on to
	 * the posting time, for a new card or bank once it is entered (see onActivityResult).
	 */
	private void payNow() {
		BillPayAccount account = mState.getBillPayAccount();
		PaymentMethod method = mState.getPaymentMethod();
		boolean newCard = PlaceholderPaymentMethod.NEW_CARD_DATA_1.equals(method.getIndex());
		boolean newBank = PlaceholderPaymentMethod.NEW_BANK_DATA_1.equals(method.getIndex());
		SourcePaymentTypeEnum type = newCard ? SourcePaymentTypeEnum.CreditCard
				: newBank ? SourcePaymentTypeEnum.BankACH : method.getSourcePaymentType();
		if (account.isAmountInRange(type, amount.doubleValue())) {
			if (newCard) {
				AddCredit.getCreditCard(getActivity());
			} else if (newBank) {
				AddBank.getBankInfo(getActivity(), account);
			} else {
				SelectPostingType.selectPostingTime(getActivity(), account, method, amount);
			}
			return;
		}
		NumberFormat limit = NumberFormat.getCurrencyInstance(Locale.US);
		String message = account.isAmountExceeded(type, amount.doubleValue())
				? getString(R.string.error_max_allowable_payment_amount_exceeded, limit.format(account.getMaximumPayment(type)))
				: getString(R.string.error_min_allowable_payment_amount, limit.format(account.getMinimumPayment(type)));
		((ManagedAlertDialogActivity) getActivity()).QuickAlert(getString(R.string.error_dialog_title), message);
	}

	/**
	 * The dashboard hands its results here. The card or bank entered for Pay Now comes back under
	 * request code 1 and goes on to the posting time; other screens started with that code bring
	 * no method.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null
				&& data.hasExtra(ApiIntentExtraKey.PaymentMethod.toValue())) {
			SelectPostingType.selectPostingTime(getActivity(), mState.getBillPayAccount(),
					(PaymentMethod) data.getParcelableExtra(ApiIntentExtraKey.PaymentMethod.toValue()), amount);
		}
	}

	/**
	 * Needs updateFromState to have been called first, because the fee depends on the source
	 * payment type and subtype of the current payment method. The fee is computed twice: once for
	 * the view's value and once for its formatted text. The configuration is kept as the fee's tag
	 * for when the amount changes.
	 */
	private void populateViewWithFees(ViewGroup v,
			ProductConfiguration mConfiguration) {
		v.findViewById(R.id.summarized_fees).setTag(mConfiguration);
		((FeesTextView) v
				.findViewById(R.id.summarized_fees))
				.setFees(mConfiguration.GetFeeAmount(amount, mState.getPaymentMethod().getSourcePaymentType(), mState.getPaymentMethod().getSourcePaymentSubType()));
		((FeesTextView) v
				.findViewById(R.id.summarized_fees))
				.setText(NumberFormat.getCurrencyInstance().format(mConfiguration.GetFeeAmount(amount, mState.getPaymentMethod().getSourcePaymentType(), mState.getPaymentMethod().getSourcePaymentSubType())));
		// The product code is logged as the message, under a fixed tag.
		Log.i("Product Info Retrieved", mConfiguration.getProductCode());
	}

	private void populateViewWithError(ViewGroup v) {
		((FeesTextView) v.findViewById(R.id.summarized_fees))
				.setText("error");
	}

	public interface PaymentMethodSelected {
		public void PaymentMethodSelected(PaymentMethod paymentMethod);
	}

	public PaymentMethodSelected getPaymentMethodSelectedHandler() {
		return paymentMethodSelectedHandler;
	}

	public void setPaymentMethodSelectedHandler(
			PaymentMethodSelected paymentMethodSelectedHandler) {
		this.paymentMethodSelectedHandler = paymentMethodSelectedHandler;
	}

	public void update() {
		// The cast requires that the host activity is TabletDash. The account comes from the
		// activity's state, not from the state passed to updateFromState.
		BillPayAccount selection = ((TabletDash) getActivity()).getState()
				.getBillPayAccount();
		selection.ApplyToViewGroup(viewHolder.paymentDetails);
		viewHolder.payNow.setEnabled(true);
		// Any failure in the query or while building buttons is only printed, so the list can stay
		// empty or be partly filled. The rows of an earlier choice are dropped first.
		viewHolder.mPostingTypes.removeAllViews();
		try {
			Cursor c = ProductSummaryDatabase.query_other_products_in_group(selection);
			createButtons(c, selection);
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds one button for each cursor row and starts an asynchronous configuration request for
	 * each. The answers arrive later in receiveBroadcast.
	 */
	public void createButtons(Cursor c, BillPayAccount account) {
		while (c.moveToNext()) {
			PostingTypeButton mButton = new PostingTypeButton(getActivity());
			// Column 0 is the product code. It serves as the tag that receiveBroadcast uses to
			// find this button again.
			mButton.setTag(c.getString(0));
			mButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mButton.setType(ProductPostingTimeType.fromValue(c.getInt(c
					.getColumnIndex("product_posting_type"))),
					c.getInt(c
							.getColumnIndex("product_posting_min_quantity")),
					c.getInt(c
							.getColumnIndex("product_posting_max_quantity")));
			mButton.acquireAccount(account);
			mButton.changeProductCode(c.getString(0));
			// Here the rows only show the fees: their own click needs SelectPostingType as the
			// screen, and Pay Now goes on to it.
			mButton.setOnClickListener(null);
			viewHolder.mPostingTypes.addView(mButton);
			ApiIntentServiceHelpers.getProductConfiguration(getActivity(),
					c.getString(0));
		}
	}
	
	public void updateFromState(State mState){
		this.mState = mState;
	}
}
