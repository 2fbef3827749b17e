/*
 * Declares no members, so implementing it adds no methods to a type.
 */
package com.zenderio.mobile.android.tioclient.indexedpayments.methods;

public interface PaymentMethodInterface {
}
