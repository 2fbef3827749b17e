/*
 * Payment kinds by source, with Other at ordinal zero.
 */
package com.zenderio.mobile.android.api.enums;

public enum PaymentType
{
	Other, BankPayment, VendorPayment, CardPayment, CashPayment
}
