/*
 * Six vendor identifier constants, known only by name and ordinal.
 */
package com.zenderio.mobile.android.api.enums;

public enum VendorCodes {

	CRICKET,
    SAWS,
    CPS,
    ATT,
    MXITELCEL,
    MXITELMEX
	
}
