package com.zenderio.mobile.android.api.enums;

public enum PaymentQuotationItemType {

    /**
     * Values start at 1; this type uses getValue rather than toValue.
     */
    Tax(1), Fees(2);

    private final int value;

    private PaymentQuotationItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PaymentQuotationItemType fromValue(int type) {
        for (PaymentQuotationItemType codes : PaymentQuotationItemType.values() ) {
            if ( codes.value == type) {
                return codes;
            }
        }
        throw new IllegalArgumentException("Invalid PaymentQuotationItemType: " + type);
    }
}
