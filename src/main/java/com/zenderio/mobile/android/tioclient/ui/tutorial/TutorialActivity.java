/*
 * Shows a swipeable series of tutorial screens, one layout per page, opening on the page named in
 * the launch intent. The adapter takes the page count from an integer resource. It finds each
 * page's layout by the name "tutorial_" plus its zero-based index, so pages 0 to count-1 each need
 * such a layout. start and startIntent build the launching intent, and onCreate reads the page
 * back under the same key.
 */
package com.zenderio.mobile.android.tioclient.ui.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.zenderio.mobile.android.tioclient.ManagedAlertDialogActivity;
import com.zenderio.mobile.android.tioclient.TioClientApplication;
import com.zenderio.mobile.android.tioclient.library.R;

public class TutorialActivity extends ManagedAlertDialogActivity
{
	/**
	 * Intent extra key shared by startIntent, which writes it, and onCreate, which reads it.
	 */
	private static final String KEY_PAGE = "Page";

	ViewPager viewPager;

	PagerAdapter mPagerAdapter = new PagerAdapter()
	{
		@Override
		public int getCount()
		{
			// The resource is read on every call, so the count always follows it rather than a
			// stored value.
			return TioClientApplication.getInstance().getResources().getInteger(R.integer.tutorial_pages);
		}

		@Override
		public Object instantiateItem(View collection, int position)
		{
			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is looked up by name at runtime in the fixed package named here: position
			// 2 loads layout "tutorial_2".
			int id = collection.getResources().getIdentifier("tutorial_" + position, "layout",
					"com.zenderio.mobile.android.tioclient");
			View view = inflater.inflate(id, null);
			((ViewPager) collection).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// A page matches its key object because instantiateItem returns the page view itself
			// as the key.
			return view == object;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);

		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		viewPager.setAdapter(mPagerAdapter);
		// Without the extra, the pager opens on page 0.
		viewPager.setCurrentItem(getIntent().getIntExtra(KEY_PAGE, 0));
	}

	public static void start(Context ctx, int page)
	{
		Intent intent = startIntent(ctx, page);
		ctx.startActivity(intent);
	}

	public static Intent startIntent(Context ctx, int page)
	{
		Intent intent = new Intent(ctx, TutorialActivity.class);
		// The page number is stored under KEY_PAGE; onCreate opens the pager on that page.
		intent.putExtra(KEY_PAGE, page);
		return intent;
	}
}
