/*
 * Fixed product code names. valueOf on any code outside this list throws IllegalArgumentException.
 */
package com.zenderio.mobile.android.api.enums;

public enum ProductCodes {

    CRICKETBP,
    CRICKETPG,
    SAWSBP,
    CPSBP,
    ATTGOPHONE15,
    ATTGOPHONE25,
    ATTGOPHONE50,
    ATTGOPHONE75,
    ATTGOPHONE100,
    ATTGOPHONE60,
    MXITELCEL10,
    MXITELCEL20,
    MXITELCEL30,
    MXITELCEL50,
    MXITELMEXBP
}
