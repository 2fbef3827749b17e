package com.zenderio.tablet.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenderio.mobile.android.tioclient.library.R;

import roboguice.fragment.RoboFragment;

/**
 * Base of the tablet dashboard panes. Its view is a frame holding an empty R.id.main_section,
 * into which each pane adds its own layout, and the dashboard forwards every local broadcast to
 * receiveBroadcast.
 */
public abstract class BaseFragment extends RoboFragment {
	/**
	 * Kept so setVisibility works while onCreateView is still running, before getView() exists.
	 */
	private ViewGroup root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The main section sits inside another frame: a <fragment> tag gives its own id to the
		// returned view.
		root = new FrameLayout(getActivity());
		// The main section fills the outer frame. Panes find it by R.id.main_section to add their
		// layout.
		FrameLayout main = new FrameLayout(getActivity());
		main.setId(R.id.main_section);
		root.addView(main, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	public abstract void receiveBroadcast(Context ctx, Intent intent);

	/**
	 * Before the first onCreateView there is no view, and this does nothing.
	 */
	public void setVisibility(int visibility) {
		if (root != null) {
			root.setVisibility(visibility);
		}
	}
}
