/*
 * Shows a row of accepted payment card icons, or a single bank image instead. setCardTypeArray
 * copies the given types and rebuilds the row, adding one icon view per type labelled with the
 * enum constant's name. setBankMode replaces whatever is shown with the bank drawable.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenderio.mobile.android.api.enums.SourcePaymentSubTypeEnum;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.ArrayList;

public class AllowableCards extends LinearLayout
{
	/**
	 * This view's own list of the last types given. Each setCardTypeArray call clears and refills
	 * it, so later changes to the caller's list do not reach it.
	 */
	ArrayList<SourcePaymentSubTypeEnum> mPaymentTypes = new ArrayList<SourcePaymentSubTypeEnum>();

	public AllowableCards(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCardTypeArray(ArrayList<SourcePaymentSubTypeEnum> types)
	{
		mPaymentTypes.clear();
		mPaymentTypes.addAll(types);
		initialize();
	}

	// Show tags in screen
	private void initialize()
	{
		// Refresh UI
		removeAllViews();
		
		for (SourcePaymentSubTypeEnum type : mPaymentTypes)
		{
			// Billfloat and Undefined never get an icon, so a list holding only those leaves the
			// row empty.
			if (type != SourcePaymentSubTypeEnum.Billfloat && type != SourcePaymentSubTypeEnum.Undefined)
			{
				FinancialIconView cv = new FinancialIconView(getContext());
				cv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				cv.setText(type.name());
				this.addView(cv);
			}
		}
	}

	public void setBankMode()
	{
		// Refresh UI
		removeAllViews();
		
		ImageView iv = new ImageView(getContext());
		iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iv.setImageResource(R.drawable.bank);
		this.addView(iv);
	}
}
