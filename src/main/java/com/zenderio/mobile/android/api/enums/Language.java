/*
 * Languages coded 0 to 3 in declaration order. fromValue maps a code to its constant, so 2 gives
 * FR, and throws IllegalArgumentException for an unknown code.
 */
package com.zenderio.mobile.android.api.enums;

public enum Language {
    ENG(0), ES(1), FR(2), DE(3);

    private final int value;

    private Language(int value) {
        this.value = value;
    }

    public static Language fromValue(int type) {
        for (Language language : Language.values()) {
            if (language.value == type) {
                return language;
            }
        }
        throw new IllegalArgumentException("Invalid Language: " + type);
    }

    public int toValue() {
        return this.value;
    }
}
