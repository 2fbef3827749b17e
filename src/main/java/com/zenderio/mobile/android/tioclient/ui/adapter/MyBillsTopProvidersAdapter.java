/*
 * Lists top products, each row a ProductListItem that is handed its product and the image loader
 * to display itself. A recycled view is reused as-is and only gets the new product. A null product
 * list counts as empty, so the list shows no rows until one is supplied.
 */
package com.zenderio.mobile.android.tioclient.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.api.pojo.TopProduct;
import com.zenderio.mobile.android.tioclient.ui.views.ProductListItem;

import java.util.ArrayList;

public class MyBillsTopProvidersAdapter extends BaseAdapter {

	private final ArrayList<TopProduct> topProducts;
	private final Activity context;
    private String billerLogoServerRoot;
    private DisplayImageOptions imageDisplayOptions;
    private ImageLoader imageLoader;

	public MyBillsTopProvidersAdapter(Activity context,
			ArrayList<TopProduct> topProducts, ImageLoader imageLoader) {
		this.context = context;
		this.topProducts = topProducts;
        this.imageLoader = imageLoader;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		ProductListItem productItem;

		if (rowView == null) {
			productItem = new ProductListItem(context);
		} else {
			// The cast holds because this adapter only ever returns ProductListItem views.
			productItem = (ProductListItem) rowView;
		}

		// The product list is read live, so changes to it show after the list view refreshes.
		final TopProduct currentTopProduct = topProducts.get(position);
		productItem.setProduct(currentTopProduct, imageLoader);

		return productItem;
	}

	@Override
	public int getCount() {
		// Guard against null pointer exception if the top products list
		// hasn't yet been populated
		int size = 0;

		try {
			size = topProducts.size();
		} catch (NullPointerException npe) {
		}

		return size;
	}

	@Override
	public Object getItem(int position) {
		// Throws for a null list, though a count of 0 means no positions are requested.
		return topProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item id is 0, so ids cannot tell rows apart.
		return 0;
	}
}
