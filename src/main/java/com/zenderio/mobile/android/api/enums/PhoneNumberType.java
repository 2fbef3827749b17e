/*
 * Phone roles coded HOME 0, MOBILE 1 and WORK 2. fromValue returns the matching constant and
 * throws IllegalArgumentException for any other code, so callers must validate the code or catch
 * the exception.
 */
package com.zenderio.mobile.android.api.enums;

public enum PhoneNumberType {
    HOME(0), MOBILE(1), WORK(2);

    private final int value;

    private PhoneNumberType(int value) {
        this.value = value;
    }

    public static PhoneNumberType fromValue(int type) {
        for (PhoneNumberType phoneNumberType : PhoneNumberType.values()) {
            if (phoneNumberType.value == type) {
                return phoneNumberType;
            }
        }
        throw new IllegalArgumentException("Invalid PhoneNumberType: " + type);
    }

    public int toValue() {
        return this.value;
    }
}
