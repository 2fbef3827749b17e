/*
 * Vendor payment outcomes with no explicit codes, Unknown declared first.
 */
package com.zenderio.mobile.android.api.enums;

public enum VendorPaymentStatus {
	Unknown,
    Success,
    VendorReturned

}
