/*
 * List row that shows a top product's logo and name, inflating its own layout in each of the three
 * constructors. setProduct builds the logo URL from the server root string and the product's asset
 * path. It loads that URL through the caller's image loader with options shared by all rows. Those
 * options show a placeholder while loading and cache the image in memory and on disk.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.api.pojo.TopProduct;
import com.zenderio.mobile.android.tioclient.library.R;

public class ProductListItem extends FrameLayout
{
	/**
	 * Built once for all rows. The stub drawable fills the image until the download completes.
	 */
	private static final DisplayImageOptions imageDisplayOptions	= new DisplayImageOptions.Builder()
																																	.showStubImage(android.R.drawable.progress_indeterminate_horizontal)
																																	.cacheInMemory().cacheOnDisc().build();

	private ImageView																productImageView;
	private TextView																productName;

	@SuppressWarnings("UnusedDeclaration")
	public ProductListItem(Context context)
	{
		super(context);

		inflate(context);
	}

	@SuppressWarnings("UnusedDeclaration")
	public ProductListItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		inflate(context);
	}

	@SuppressWarnings("UnusedDeclaration")
	public ProductListItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		inflate(context);
	}

	private void inflate(Context ctx)
	{
		// Attaches the layout to this frame, then keeps the two children so setProduct does not
		// search for them on each call.
		inflate(ctx, R.layout.product_list_item, this);
		productImageView = (ImageView) findViewById(R.id.product_image);
		productName = (TextView) findViewById(R.id.product_name);
	}

	public void setProduct(TopProduct currentTopProduct, ImageLoader imageLoader)
	{
		String billerLogoServerRoot = getContext().getString(R.string.BILLER_LOGO_SERVER_ROOT);
		String imageUrl = new StringBuilder(billerLogoServerRoot).append("/").append(currentTopProduct.getAssetPath()).toString();

		imageLoader.displayImage(imageUrl, productImageView, imageDisplayOptions);
		// The product name doubles as the image's accessibility description.
		productImageView.setContentDescription(currentTopProduct.getName());

		// findViewById gives null when the layout has no product_name view. In that case the logo
		// is still set and only the name is skipped.
		if (productName != null)
			productName.setText(currentTopProduct.getName());
	}
}
