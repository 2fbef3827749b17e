/*
 * A linear layout that records a step count through setSteps. It does not draw anything from that
 * value or from currentStep.
 */
package com.zenderio.mobile.android.tioclient.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ProgressIndicator extends LinearLayout
{
	private int	steps;
	private int currentStep;

	public ProgressIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setSteps(int steps)
	{
		this.steps = steps;
	}
}
