/*
 * Binds cursor columns of a provider search to row views as SimpleCursorAdapter does. For image
 * columns it treats the cursor value as a logo path and loads it through the image loader,
 * prefixing it with a server root read from a string resource.
 */
package com.zenderio.mobile.android.tioclient.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenderio.mobile.android.tioclient.library.R;

public class MyBillsProviderSearchCursorAdapter extends SimpleCursorAdapter {

	private ImageLoader imageLoader;
	private final String assetServerRoot;

	public MyBillsProviderSearchCursorAdapter(Context context, int layout,
			Cursor c, String[] from, int[] to, int flags, ImageLoader imageLoader) {
		super(context, layout, c, from, to, flags);
		this.imageLoader = imageLoader;
		// Read once here so each image bind only concatenates strings.
		this.assetServerRoot = context.getString(R.string.BILLER_LOGO_SERVER_ROOT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.widget.SimpleCursorAdapter#setViewImage(android.
	 * widget.ImageView, java.lang.String)
	 */
	@Override
	public void setViewImage(ImageView imageView, String value) {
		// The cursor value is a logo path relative to the asset server root
		final String url = assetServerRoot + "/" + value;
		// SimpleCursorAdapter calls setViewImage for ImageView targets. A value "a.png" loads root
		// + "/a.png", and the image loader must be non-null.
		imageLoader.displayImage(url, imageView);
	}

}
