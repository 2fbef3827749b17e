/*
 * Identifier kinds with int codes 0 to 5. fromString classifies raw input by asking the shared
 * validator, and fromValue and toValue convert between codes and constants.
 */
package com.zenderio.mobile.android.api.enums;

import com.zenderio.mobile.android.tioclient.utilities.validation.ValidatorUtility;

public enum MyTioIdentifierType {
    NotDefined(0), EmailAddress(1), PrimaryPhoneNumber(2), LoyaltyCardNumber(3), MobileIdentifier(4), FirstDataPayroll(5);

    private final int value;

    private MyTioIdentifierType(int value) {
        this.value = value;
    }

    public static MyTioIdentifierType fromString(String text) {
        // Email is tested before phone, so text that passes both checks counts as EmailAddress.
        // Text that fails both gives NotDefined instead of an error. This path returns only
        // EmailAddress, PrimaryPhoneNumber or NotDefined.
        if (ValidatorUtility.getInstance().validateEmail(text))
            return EmailAddress;
        else if (ValidatorUtility.getInstance().validatePhone(text))
            return PrimaryPhoneNumber;
        else
            return NotDefined;
    }

    public static MyTioIdentifierType fromValue(int type) {
        for (MyTioIdentifierType identifierType : MyTioIdentifierType.values()) {
            if (identifierType.value == type) {
                return identifierType;
            }
        }
        throw new IllegalArgumentException("Invalid MyTioIdentifierType: " + type);
    }

    public int toValue() {
        return this.value;
    }
}
