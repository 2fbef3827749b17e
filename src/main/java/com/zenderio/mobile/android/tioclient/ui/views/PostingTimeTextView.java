/*
 * A TextView that adds nothing to the platform widget beyond the constructor used for XML
 * inflation.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PostingTimeTextView extends TextView
{

	public PostingTimeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


}
