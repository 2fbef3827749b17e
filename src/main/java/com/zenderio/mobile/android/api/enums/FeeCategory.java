/*
 * Fee purposes such as convenience or commission, with Unknown first.
 */
package com.zenderio.mobile.android.api.enums;

public enum FeeCategory {
    Unknown, Convenience, Processing, Research, Commission
}
