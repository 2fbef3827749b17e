/*
 * Printer hardware choices: None, Unknown or Swecoin.
 */
package com.zenderio.mobile.android.api.enums;

public enum HardwarePrinter
{
	None, Unknown, Swecoin
}
