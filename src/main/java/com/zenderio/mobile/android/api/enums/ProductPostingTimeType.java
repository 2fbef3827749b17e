/*
 * Maps integer posting-time codes to constants and back, and gives each constant a localized label
 * from string resources and a large icon resource id. fromValue scans every constant and throws
 * IllegalArgumentException when no code matches.
 */
package com.zenderio.mobile.android.api.enums;

import android.content.Context;

import com.zenderio.mobile.android.tioclient.library.R;

public enum ProductPostingTimeType {
	Undefined (0),
	Instant (1),
	SameDay (2),
	SameBusinessDay (3),
	NextBusinessDay (4),
	Minutes (5),
	Hours (6),
	Days (7);
	
	/**
	 * Integer code returned by toValue and matched by fromValue; the codes run from 0 to 7 with no
	 * gaps.
	 */
	private final int value;
	
	ProductPostingTimeType(int value){
		this.value = value;
	}
	
	/**
	 * Linear scan over the constants; for example 4 yields NextBusinessDay, while 8 or -1 throws.
	 */
	public static ProductPostingTimeType fromValue(int key){
		for (ProductPostingTimeType pptt : values()){
			if (pptt.toValue() == key){
				return pptt;
			}
		}
		throw new IllegalArgumentException("Invalid ProductPostingTimeType: " + key);
	}
	
	public int toValue(){
		return this.value;
	}
	
	/**
	 * Needs a non-null Context to resolve the string resource; the default branch matches no
	 * current constant and returns the Undefined label.
	 */
	public String getString(Context ctx) {
		String ret = "";
		switch (this) {
		case Undefined:
			ret = ctx.getString(R.string.PT_Undefined);
			break;
		case Instant:
			ret = ctx.getString(R.string.PT_Instant);
			break;
		case SameDay:
			ret = ctx.getString(R.string.PT_SameDay);
			break;
		case SameBusinessDay:
			ret = ctx.getString(R.string.PT_SameBusinessDay);
			break;
		case NextBusinessDay:
			ret = ctx.getString(R.string.PT_NextBusinessDay);
			break;
		case Minutes:
			ret = ctx.getString(R.string.PT_Minutes);
			break;
		case Hours:
			ret = ctx.getString(R.string.PT_Hours);
			break;
		case Days:
			ret = ctx.getString(R.string.PT_Days);
			break;
		default:
			ret = ctx.getString(R.string.PT_Undefined);
			break;
		}
		return ret;
	}
	
	/**
	 * Only Days yields the standard icon; every other constant, Undefined included, yields the
	 * rush icon.
	 */
	public int getIcon() {
		int ret = 0;
		switch (this) {
		case Undefined:
			ret = R.drawable.icon_rush_large;
			break;
		case Instant:
			ret = R.drawable.icon_rush_large;
			break;
		case SameDay:
			ret = R.drawable.icon_rush_large;
			break;
		case SameBusinessDay:
			ret = R.drawable.icon_rush_large;
			break;
		case NextBusinessDay:
			ret = R.drawable.icon_rush_large;
			break;
		case Minutes:
			ret = R.drawable.icon_rush_large;
			break;
		case Hours:
			ret = R.drawable.icon_rush_large;
			break;
		case Days:
			ret = R.drawable.icon_standard_large;
			break;
		default:
			ret = R.drawable.icon_standard_large;
			break;
		}
		return ret;
	}
}
