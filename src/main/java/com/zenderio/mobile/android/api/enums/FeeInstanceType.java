/*
 * How a fee amount is set: calculated, flat or percentage.
 */
package com.zenderio.mobile.android.api.enums;

public enum FeeInstanceType
{
	Unknown, Calculated, Flat, Percentage
}
