/*
 * Names the fields a product presentment template can hold; the constants carry no explicit codes.
 */
package com.zenderio.mobile.android.api.enums;

public enum ProductPresentmentTemplateFieldType {
	Undefined,
	BillingName,
	AccountNumber,
	MobilePhoneNumber,
	DueDate,
	CurrentAmountDue,
	PastAmountDue,
	PromptAmount,
	TransactionFee,
	TotalAmountDue
}
