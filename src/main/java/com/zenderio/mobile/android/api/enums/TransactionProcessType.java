/*
 * Transaction processing modes with no explicit codes, Unknown declared first.
 */
package com.zenderio.mobile.android.api.enums;

public enum TransactionProcessType {
	Unknown,
	Immediate,
	GateForAch
}
