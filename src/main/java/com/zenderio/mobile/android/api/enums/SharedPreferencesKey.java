/*
 * Two preference key constants, known only by name and declaration order.
 */
package com.zenderio.mobile.android.api.enums;

public enum SharedPreferencesKey {
	ProductDifferentialDateTimeMillis,
	DeviceId
}
