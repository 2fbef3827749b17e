/*
 * Terminal location categories with no explicit codes, only declaration order.
 */
package com.zenderio.mobile.android.api.enums;

public enum TerminalLocationType {
	Setup,
	Convenience,
	Dealer,
	Corporate,
	Retail,
	Other,
	Test,
	FinancialServices,
	GovernmentAgency,
	MultiServices
}
