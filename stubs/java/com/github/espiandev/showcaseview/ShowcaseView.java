/*
 * Stand-in for the ShowcaseView library's ShowcaseView (no Maven artifact is usable): a plain
 * overlay laid over the activity's window that dims everything but the target view; a tap on it
 * hides it. Only the members the app calls.
 */
package com.github.espiandev.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

public class ShowcaseView extends View {

	private final View target;
	private final Paint dim = new Paint();

	private ShowcaseView(Context context, View target) {
		super(context);
		this.target = target;
		dim.setColor(0xB0000000);
		// Being clickable, the overlay also takes every touch meant for the views under it.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
	}

	/** Adds the overlay, hidden, on top of the activity's window; show() makes it visible. */
	public static ShowcaseView insertShowcaseView(View viewToShowcase, Activity activity) {
		ShowcaseView showcaseView = new ShowcaseView(activity, viewToShowcase);
		showcaseView.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return showcaseView;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a dimmed rectangle around the target, with no title or text; the library draws a
		// round showcase with its text.
		int[] overlay = new int[2];
		int[] hole = new int[2];
		getLocationInWindow(overlay);
		target.getLocationInWindow(hole);
		int left = hole[0] - overlay[0];
		int top = hole[1] - overlay[1];
		int right = left + target.getWidth();
		int bottom = top + target.getHeight();
		// Four bands around the target, so the target itself stays uncovered.
		canvas.drawRect(0, 0, getWidth(), top, dim);
		canvas.drawRect(0, bottom, getWidth(), getHeight(), dim);
		canvas.drawRect(0, top, left, bottom, dim);
		canvas.drawRect(right, top, getWidth(), bottom, dim);
	}
}
