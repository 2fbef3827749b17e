/*
 * Maps numeric API response codes to constants, grouped by range: GEN codes are 0 and 1000 to
 * 1231, BP codes 2000 to 2507, MYTIO codes 11000 to 11402, and CC has 12000.
 */
package com.zenderio.mobile.android.api.enums;

public enum TioApiResponseCode {
	GEN_Success(0),
    GEN_InternalServerError(1000),
    GEN_AuthenticationFailed(1098),
    GEN_AuthorizationFailed(1099),
    GEN_InvalidRequest(1100),
    GEN_InvalidSessionId(1200),
    GEN_InvalidTerminal(1201),
    GEN_InvalidProduct(1202),
    GEN_InvalidApplicationVersion(1210),
    GEN_InvalidCurrency(1220),
    GEN_MultipleVendorPayments(1230),
    GEN_EmailReceiptSendFailure(1231),
    BP_ValidationFailed(2000),
    BP_CustomerNotFound(2301),
    BP_GoodFundsFailure(2302),
    BP_SessionCreditFailure(2303),
    BP_CannotVoid(2501),
    BP_VoidFailed(2502),
    BP_DuplicateTransaction(2503),
    BP_PaymentVelocityThresholdExceeded(2507),
    BP_DisallowedRoutingNumberOrAccountNumber(2504),
    BP_VoidReverted(2505),
    MYTIO_MemberNotSignedIn(11000),
    MYTIO_MemberInactive(11010),
    MYTIO_MemberInvalid(11011),
    MYTIO_MemberSuspended(11012),
    MYTIO_MemberAuthenticationFailed(11098),
    MYTIO_MemberAuthorizationFailed(11099),
    MYTIO_MemberNotFound(11301),
    MYTIO_IndexedAccountInvalid(11400),
    MYTIO_IndexedPaymentMethodInvalid(11401),
    MYTIO_DuplicateIndexedAccount(11402),
    CC_CardDeclined(12000);

    /**
     * Each constant's code is distinct, and fromValue relies on this to return exactly one match.
     */
    private final int value;
	
	TioApiResponseCode(int value){
		this.value = value;
	}
	
	/**
	 * Matches by value, not by declaration order, so 2504 returns
	 * BP_DisallowedRoutingNumberOrAccountNumber even though it is declared after 2507; an unlisted
	 * code such as 1500 throws IllegalArgumentException.
	 */
	public static TioApiResponseCode fromValue(int key){
		for (TioApiResponseCode rcc : values()){
			if (rcc.toValue() == key){
				return rcc;
			}
		}
		throw new IllegalArgumentException("Invalid TioApiResponseCode: " + key);
	}
	
	public int toValue(){
		return this.value;
	}
}
