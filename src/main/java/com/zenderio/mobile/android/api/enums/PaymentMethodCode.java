/*
 * Short payment method codes; only the names carry meaning here.
 */
package com.zenderio.mobile.android.api.enums;

public enum PaymentMethodCode {
    Bank, CC, FD, PP
}
