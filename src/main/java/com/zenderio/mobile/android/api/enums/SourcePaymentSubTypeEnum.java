/*
 * Maps card sub-type codes to constants and picks a card network from a card number's leading
 * digits. Both an unknown code and an unmatched prefix fall back to Undefined instead of throwing.
 */
package com.zenderio.mobile.android.api.enums;

public enum SourcePaymentSubTypeEnum {
	Undefined(0),
    Amex(3),
	Visa(4),
	MasterCard(5),
	Discover(6),
	Billfloat(7);

    private final int key;
	
	SourcePaymentSubTypeEnum (int key) {
        this.key = key;
    }
	
	/**
	 * Codes 1 and 2 belong to no constant, so they return Undefined, as does any other unmatched
	 * value.
	 */
	public static SourcePaymentSubTypeEnum fromValue(int value) {
		SourcePaymentSubTypeEnum ret = Undefined;
		
		for (SourcePaymentSubTypeEnum sptype : SourcePaymentSubTypeEnum.values()) {
			if (sptype.toValue()==value) {
				ret = sptype;
				break;
			}
		}
		
		return ret;
	}
	
	public int toValue() {
		return this.key;
	}
	
	/**
	 * Checks prefixes in order and returns the first match, so "4111" gives Visa, "5412"
	 * MasterCard, "6011" Discover and "3528" Undefined; an empty string gives Undefined and null
	 * throws NullPointerException.
	 */
	public static SourcePaymentSubTypeEnum Detect(String cardNumber) {
			
		if (cardNumber.startsWith("4")) return Visa;
        else if (cardNumber.startsWith("34")) return Amex;
        else if (cardNumber.startsWith("37")) return Amex;
        else if (cardNumber.startsWith("50")) return MasterCard;
        else if (cardNumber.startsWith("51")) return MasterCard;
        else if (cardNumber.startsWith("52")) return MasterCard;
        else if (cardNumber.startsWith("53")) return MasterCard;
        else if (cardNumber.startsWith("54")) return MasterCard;
        else if (cardNumber.startsWith("55")) return MasterCard;
        else if (cardNumber.startsWith("65")) return Discover;
        else if (cardNumber.startsWith("6")) return Discover;
        else return Undefined;
	}
}
