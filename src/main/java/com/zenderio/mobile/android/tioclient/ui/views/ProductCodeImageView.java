/*
 * Shows a biller's logo for a product code, or the code itself as text when no logo is known.
 * setText looks up the code's asset path in the products content provider and builds a URL under
 * the logo server root. It then hands that URL to the image loader. A null result from the lookup
 * switches the view to text. After each setText call only one of the two children is visible.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.provider.ProviderMetadata;

public class ProductCodeImageView extends LinearLayout
{
	TextView								mTextView;
	ImageView								mImageView;

	private final ImageLoader	imageLoader;
	private ContentResolver					cr;

	public ProductCodeImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Add views
		mTextView = new TextView(context);
		mImageView = new ImageView(context);

		// Setup
		mTextView.setId(View.NO_ID);
		mImageView.setId(View.NO_ID);
		addView(mTextView);
		addView(mImageView);

		// Process-wide loader instance, not one per view.
		imageLoader = ImageLoader.getInstance();
		cr = context.getContentResolver();
	}

	public void setText(String product_code)
	{
		String asset = query_product_image_url(product_code);

		// Show image
		if (!TextUtils.isEmpty(asset))
		{
			imageLoader.displayImage(asset, mImageView);
			showImage();
		}
		else
		// Text
		{
			mTextView.setText(product_code);
			showText();
		}
	}

	private String query_product_image_url(String product_code)
	{
		// Asks only for the asset_path column of rows whose product_code equals the argument,
		// unsorted. If a code appears twice, the first row returned is used.
		String sortOrder = null;
		
		// Where
		String selection = "product_code = ?";
		String[] selectionArgs = { product_code };

		// Pull Logo from Database
		String asset = null;
		String[] projection = { "asset_path" };

		try
		{
			Cursor c = cr.query(ProviderMetadata.TableProducts.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

			// A null cursor from the resolver means no logo.
			if (c == null)
				return null;

			// With no matching row, asset stays null and the cursor is still closed.
			if (c.moveToFirst())
				asset = c.getString(0);
			c.close();
		}
		catch (Exception e)
		{
			// A failed query is printed and treated as no logo.
			e.printStackTrace();
		}

		// No logo known: fall back to showing the product code as text
		if (TextUtils.isEmpty(asset))
			return null;

		String s = getContext().getString(R.string.BILLER_LOGO_SERVER_ROOT);
		// Root and asset path are joined with one slash: root R and asset a.png give "R/a.png".
		return s + "/" + asset;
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
