/*
 * Names the roles an address can play, such as shipping or billing.
 */
package com.zenderio.mobile.android.api.enums;

public enum AddressType {
    ServiceAddress, ShippingAddress, BillingAddress, HomeAddress, WorkAddress
}
