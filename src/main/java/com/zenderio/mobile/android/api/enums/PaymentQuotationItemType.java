/*
 * Quote line kinds coded Tax 1 and Fees 2. getValue returns the code, and fromValue maps it back,
 * throwing on any other value such as 0.
 */
package com.zenderio.mobile.android.api.enums;

public enum PaymentQuotationItemType {

    Tax(1), Fees(2);

    private final int value;

    private PaymentQuotationItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PaymentQuotationItemType fromValue(int type) {
        for (PaymentQuotationItemType itemType : PaymentQuotationItemType.values() ) {
            if ( itemType.value == type) {
                return itemType;
            }
        }
        throw new IllegalArgumentException("Invalid PaymentQuotationItemType: " + type);
    }
}
