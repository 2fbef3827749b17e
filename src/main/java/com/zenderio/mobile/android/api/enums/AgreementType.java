/*
 * Agreement kinds, each with a public int code; one is defined.
 */
package com.zenderio.mobile.android.api.enums;

public enum AgreementType {
    PreAuthorizedDebitAgreement(1);

    public int value;

    private AgreementType(int value) {
        this.value = value;
    }

}
