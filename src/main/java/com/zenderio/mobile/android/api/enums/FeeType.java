/*
 * Whether a fee applies at the front end or back end, or is Unknown.
 */
package com.zenderio.mobile.android.api.enums;

public enum FeeType{
	Unknown, FrontEnd, BackEnd
}
