/*
 * Display-only form of the posting option row. It inflates the same layout but hides the fee
 * section and the bottom divider, and sets no click listener, so it shows only the label and the
 * icon. setType fills the label from the posting type, replacing "#" with the min-max range, and
 * sets the type's icon. It also keeps account.duplicate(), and changeProductCode may give that
 * copy an alternate product code.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.ProductPostingTimeType;
import com.zenderio.mobile.android.api.pojo.BillPayAccount;
import com.zenderio.mobile.android.tioclient.library.R;

public class PostingTypeView extends LinearLayout
{
	private BillPayAccount	mAccount;

	public PostingTypeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);
	}

	public PostingTypeView(Context context)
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

		// kill the line and fees
		findViewById(R.id.fees_section).setVisibility(View.GONE);
		// Both views come from the inflated posting_time layout, so they must exist in it.
		findViewById(R.id.bottom_line).setVisibility(View.GONE);

		// Make button but leave unselectable
		setClickable(true);
	}

	public void acquireAccount(BillPayAccount account)
	{
		mAccount = account.duplicate();
	}

	/**
	 * acquireAccount must be called first. A code equal to the account's product code leaves the
	 * account unchanged.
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

	public void setType(ProductPostingTimeType post_time, int min, int max)
	{
		// Labels work as in the button: with min 5 and max 7, "#" becomes "5 - 7". Equal bounds
		// give a single number, and reversed bounds are swapped first.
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
