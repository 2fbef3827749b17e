/*
 * Title bar inflated from a layout. Its title comes from the XML "text" attribute, and its logo
 * returns to the dashboard. The constructor inflates, parses attributes, sets the title and wires
 * the logo in that order, because setupReturnButton reads the clickable flag that parsing sets. A
 * development marker appears when the application reports it is in development. Tapping the logo
 * logs an analytics event, then finishes the hosting activity with a cancelled result that names
 * the dashboard as its target.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melritor.analytics.TioAnalytics;
import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.TioClientDashboard;

public class HeaderView extends FrameLayout
{
	String	title;
	/**
	 * Defaults to true. Only an XML clickable="false" turns off the logo's return action.
	 */
	private boolean	clickable = true;


	public HeaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Setup failures are caught here, so the view is still constructed.
		try
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.header, this);
			parse_attributes(attrs);
			setText(title);
			setupReturnButton();

			if (TioClientApplication.getInstance().isInDevelopment())
				findViewById(R.id.DEV_FLAG).setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{

		}
	}

	private void setupReturnButton()
	{
		if (clickable)
		{
			findViewById(R.id.logo_image).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Return
						try
						{
							// Relies on the view's context being the hosting Activity. Any
							// exception, including a failed cast, is printed and the activity
							// stays open.
							TioAnalytics.instance.logEvent(getContext().getString(R.string.Flurry_LAUNCH_QuickDashboard));

							Intent i = new Intent();
							// The previous activity reads the target from the result to choose
							// where to go.
							i.putExtra(ManagedAlertDialogActivity.KEY_TARGET_ACTIVITY, TioClientDashboard.class.getName());
							((Activity) getContext()).setResult(Activity.RESULT_CANCELED, i);
							((Activity) getContext()).finish();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						return;
					}
				});
		}
	}

	private void parse_attributes(AttributeSet attrs)
	{
		for (int i = 0; i < attrs.getAttributeCount(); i++)
		{
			String attribute_name = attrs.getAttributeName(i);

			if (attribute_name.equals("text"))
			{
				// untitled serves as a marker default. If the attribute is not a resource
				// reference the marker comes back and the raw string is used, so text="Home" gives
				// "Home". Otherwise the referenced string is loaded.
				int resource_id = attrs.getAttributeResourceValue(i, android.R.string.untitled);

				if (resource_id == android.R.string.untitled)
					title = attrs.getAttributeValue(i);
				else
					title = getContext().getString(resource_id);
			}
			else if (attribute_name.equals("clickable"))
			{
				// Only the exact lowercase "false" disables clicks; "False" leaves them on.
				if (attrs.getAttributeValue(i).equals("false"))
					this.clickable = false;
			}
		}
	}

	public void setText(String string)
	{
		((TextView) findViewById(R.id.title)).setText(string);
	}

	public void setText(int resource_id)
	{
		((TextView) findViewById(R.id.title)).setText(resource_id);
	}
}
