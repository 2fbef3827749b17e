/*
 * Clickable row that shows one bill posting option, with a label and an icon, and opens the
 * payment preview for it when tapped. acquireAccount must come first: it keeps account.duplicate()
 * rather than the passed account, and changeProductCode and onClick both use that kept value.
 * setType fills the label and icon. On click, the row reads the fee stored on its inner
 * FeesTextView and opens the preview with the method and amount from the hosting activity. If no
 * fee is known yet, it shows a wait message instead.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderio.mobile.android.api.enums.ProductPostingTimeType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.bills.PreviewBillPayment;
import com.zenderio.mobile.android.tioclient.ui.bills.SelectPostingType;

import java.math.BigDecimal;

public class PostingTypeButton extends LinearLayout implements View.OnClickListener
{
	private BillPayAccount	mAccount;

	public PostingTypeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	public PostingTypeButton(Context context)
	{
		super(context);

		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(HORIZONTAL);
		
		// Inflate it
		addView(li.inflate(R.layout.posting_time, null));
		
		// Make button
		setClickable(true);

		// Set interceptor
		setOnClickListener(this);
	}

	public void acquireAccount(BillPayAccount account)
	{
		mAccount = account.duplicate();
	}

	/**
	 * A code equal to the account's own product code is ignored; any other code is set as the
	 * alternate.
	 */
	public void changeProductCode(String productCode)
	{
		// Change product code if appropriate
		if (!productCode.equals(mAccount.getProductCode()))
			mAccount.setAlternateProductCode(productCode);
	}

	public void setLabel(String string)
	{
		((TextView) findViewById(R.id.posting_method_name)).setText(string);
	}

	/**
	 * Casts the context to SelectPostingType, so this row works only inside that activity.
	 */
	@Override
	public void onClick(View v)
	{
		// For my parent (activity) to do the math...
		SelectPostingType activity = (SelectPostingType) getContext();

		// Get the fees
		BigDecimal fees = ((FeesTextView) v.findViewById(R.id.summarized_fees)).getFees();
		// The fee stays null until setFees is called on that view, so an early tap only shows the
		// wait toast.
		if (fees != null)
			PreviewBillPayment.ShowBillPaymentPreview((Activity) getContext(), mAccount, activity.getMethod(), activity.getAmount(), fees);
		else
			Toast.makeText(getContext(), getContext().getString(R.string.please_wait_fee_calculation), Toast.LENGTH_SHORT).show();
	}

	public void setType(ProductPostingTimeType post_time, int min, int max)
	{
		// Every "#" in the label is replaced by the range. With min 3 and max 1, the values are
		// swapped first and give "1 - 3"; with min 2 and max 2 the result is "2". A label without
		// "#" is used as is.
		String raw_label = post_time.getString(getContext());

		// Swap if out of order
		if (min > max)
		{
			int temp = min;
			min = max;
			max = temp;
		}

		if (raw_label.contains("#"))
		{
			if (min == max)
				raw_label = raw_label.replace("#", "" + min);
			else
				raw_label = raw_label.replace("#", min + " - " + max);
		}

		setLabel(raw_label);
		setIcon(post_time.getIcon());
	}

	private void setIcon(int icon)
	{
		((ImageView) findViewById(R.id.icon)).setImageResource(icon);
	}
}
