/*
 * Check kinds by issuer, with Undefined at ordinal zero.
 */
package com.zenderio.mobile.android.api.enums;

public enum CheckType
{
	Undefined,
	Personal,
	Business,
	Government
}
