/*
 * Fields a product lookup can key on, coded 0 to 7. fromValue(7) gives SSN, and unknown codes
 * throw IllegalArgumentException, whereas ProductGroupType returns null.
 */
package com.zenderio.mobile.android.api.enums;

public enum ProductLookupType {
    Undefined(0), AccountNumber(1), PhoneNumber(2), ZipCode(3), StreetNumber(4), Pin(5), Name(6), SSN(7);

    private final int value;

    private ProductLookupType(int value) {
        this.value = value;
    }

    public static ProductLookupType fromValue(int type) {
        for (ProductLookupType lookupType : ProductLookupType.values()) {
            if (lookupType.value == type) {
                return lookupType;
            }
        }
        throw new IllegalArgumentException("Invalid ProductLookupType: " + type);
    }

    public int toValue() {
        return this.value;
    }
}
