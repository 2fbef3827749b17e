/*
 * Maps payment type codes 0 to 8 to constants; fromValue returns Any for an unmatched code instead
 * of throwing, so a result of Any may come from code 0 or from an unknown code.
 */
package com.zenderio.mobile.android.api.enums;

public enum SourcePaymentTypeEnum {
	Any(0),
    Debit(1),
	CreditCard(2),
	Cash(3),
	Cheque(4),
	PinlessDebit(5),
	BankACH(6),
	PayPal(7),
	Loan(8);

    private final int value;
	
	SourcePaymentTypeEnum (int value) {
        this.value = value;
    }
	
	public static SourcePaymentTypeEnum fromValue(int value) {
		SourcePaymentTypeEnum ret = Any;
		
		for (SourcePaymentTypeEnum sptype : SourcePaymentTypeEnum.values()) {
			if (sptype.toValue()==value) {
				ret = sptype;
				break;
			}
		}
		
		return ret;
	}
	
	public int toValue() {
		return this.value;
	}
}
