/*
 * Two display locales coded 0 and 1. fromValue(1) gives Spanish and any other code throws. This
 * type is separate from java.util.Locale.
 */
package com.zenderio.mobile.android.api.enums;

public enum Locale {
    English(0), Spanish(1);

    private final int value;

    private Locale(int value) {
        this.value = value;
    }

    public static Locale fromValue(int type) {
        for (Locale locale : Locale.values()) {
            if (locale.value == type) {
                return locale;
            }
        }
        throw new IllegalArgumentException("Invalid Locale: " + type);
    }

    public int toValue() {
        return this.value;
    }
}
