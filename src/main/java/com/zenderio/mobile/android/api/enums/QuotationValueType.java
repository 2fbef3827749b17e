/*
 * Pairs the two quotation value kinds with codes 1 and 2; fromValue throws
 * IllegalArgumentException for any other code, including 0.
 */
package com.zenderio.mobile.android.api.enums;

public enum QuotationValueType {
	Percentage (1),
	Fixed (2);
	
	private final int value;
	
	QuotationValueType(int value){
		this.value = value;
	}
	
	public static QuotationValueType fromValue(int key){
		for (QuotationValueType qvt : values()){
			if (qvt.toValue() == key){
				return qvt;
			}
		}
		throw new IllegalArgumentException("Invalid QuotationValueType: " + key);
	}
	
	public int toValue(){
		return this.value;
	}
}
