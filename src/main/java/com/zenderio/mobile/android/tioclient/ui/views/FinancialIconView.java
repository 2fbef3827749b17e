/*
 * Displays a payment method as a brand logo when its name is recognized, and as plain text
 * otherwise. setText compares the name, ignoring case, against the known card types, the alias
 * "amex" and "bank" to choose a drawable. Any other name is shown as given. The XML constructor
 * applies the "text" attribute at once, while the code-only constructor hides both children until
 * setText is called.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderio.mobile.android.api.enums.CardType;
import com.zenderio.mobile.android.tioclient.library.R;

public class FinancialIconView extends FrameLayout
{
	TextView	mTextView;
	ImageView	mImageView;

	public FinancialIconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// add the two control widgets
		mTextView = new TextView(context, attrs);
		mImageView = new ImageView(context, attrs);

		addView(mTextView);
		addView(mImageView);

		String text = attrs.getAttributeValue(null, "text");
		setText(text);
	}

	public FinancialIconView(Context context)
	{
		super(context);

		// add the two control widgets
		mTextView = new TextView(context);
		mImageView = new ImageView(context);

		addView(mTextView);
		addView(mImageView);

		mTextView.setVisibility(View.GONE);
		mImageView.setVisibility(View.GONE);

	}

	public void setText(String text)
	{
		// Null becomes the fallback text "Not Found", which matches no brand and so is shown as
		// text.
		if (text == null)
			text = "Not Found";
		// The name is matched against CardType's toString, ignoring case, so callers must pass
		// names spelled like those strings.
		if (text.equalsIgnoreCase(CardType.Visa.toString()))
		{
			mImageView.setImageResource(R.drawable.cc_visa);
			showImage();
		}
		else if (text.equalsIgnoreCase(CardType.MasterCard.toString()))
		{
			showImage();
			mImageView.setImageResource(R.drawable.cc_mastercard);
		}
		else if (text.equalsIgnoreCase(CardType.Discover.toString()))
		{
			showImage();
			mImageView.setImageResource(R.drawable.cc_discover);
		}
		else if (text.equalsIgnoreCase(CardType.AmericanExpress.toString()) || text.equalsIgnoreCase("amex"))
		{
			// Both the American Express enum name and the short form "amex" reach this logo.
			showImage();
			mImageView.setImageResource(R.drawable.cc_amex);
		}
		else if (text.equalsIgnoreCase("bank"))
		{
			showImage();
			mImageView.setImageResource(R.drawable.bank);
		}
		else
		{
			// Unrecognized names are shown exactly as given.
			mTextView.setText(text);
			showText();
		}
	}

	private void showImage()
	{
		mImageView.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.GONE);
	}

	private void showText()
	{
		mTextView.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);
	}
}
