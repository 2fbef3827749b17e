/*
 * Schedule repeat intervals coded 1 to 4. fromValue maps a code back to its constant and throws on
 * any other code, including 0.
 */
package com.zenderio.mobile.android.api.enums;

public enum IntervalType {
    OneTime(1), Weekly(2), TwiceMonthly(3), Monthly(4);

    private final int value;

    private IntervalType(int value) {
        this.value = value;
    }

    public static IntervalType fromValue(int type) {
        for (IntervalType intervalType : IntervalType.values()) {
            if (intervalType.value == type) {
                return intervalType;
            }
        }
        throw new IllegalArgumentException("Invalid IntervalType: " + type);
    }

    public int toValue() {
        return this.value;
    }
}
