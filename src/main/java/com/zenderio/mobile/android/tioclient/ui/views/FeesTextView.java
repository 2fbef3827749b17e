/*
 * Shows a fee as text, a spinner while it is unknown, or an alert icon on failure. After setText,
 * exactly one of the three children is visible. The displayed string and the numeric fee are kept
 * apart. setText drives only the display, while setFees and getFees hold the BigDecimal that other
 * views read back. That value stays null until setFees is called.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.math.BigDecimal;

public class FeesTextView extends FrameLayout
{
	TextView		mTextView;
	ProgressBar		mProgressBar;
	ImageView		mImageView;
	private BigDecimal	mFees	= null;

	public FeesTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// add the three control widgets
		mTextView = new TextView(context, attrs);
		// Each child is built with the same XML attributes as this view.
		mProgressBar = new ProgressBar(context, attrs);
		mImageView = new ImageView(context, attrs);

		// NO_ID keeps these children from taking the ids given in the XML attributes they were
		// built from.
		mTextView.setId(View.NO_ID);
		mProgressBar.setId(View.NO_ID);
		mImageView.setId(View.NO_ID);

		addView(mTextView);
		addView(mProgressBar);
		addView(mImageView);

		// The spinner is fixed at 20 by 20 pixels.
		mProgressBar.setLayoutParams(new LayoutParams(20, 20));

		// Reads the plain "text" attribute with no namespace. When it is absent the value is null,
		// so the view starts on the spinner.
		String text = attrs.getAttributeValue(null, "text");
		setText(text);
	}

	public void setText(String text)
	{
		// Null or empty text means the fee is still pending. The literal "error", in any letter
		// case, switches to the alert icon.
		if (TextUtils.isEmpty(text))
		{
			showProgress();
		}
		else if (text.equalsIgnoreCase("error"))
		{
			showError();
		}
		else
		{
			mTextView.setText(text);
			showText();
		}
	}

	private void showError()
	{
		mImageView.setImageResource(android.R.drawable.ic_dialog_alert);
		mImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mTextView.setVisibility(View.GONE);
	}

	private void showProgress()
	{
		mImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.GONE);
	}

	private void showText()
	{
		mImageView.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	public void setFees(BigDecimal fees)
	{
		mFees = fees;
	}

	public BigDecimal getFees()
	{
		return mFees;
	}
}
