/*
 * Maps each constant to the string key used for a stored or passed field, so callers use toValue()
 * or toString() instead of literals and use fromValue to turn a key back into a constant. Keys
 * often differ from constant names: new_identifier stores "Phone" and usedTemporaryPin stores
 * "tempPin". Code must therefore go through these methods rather than name().
 */
package com.zenderio.mobile.android.api.enums;

public enum ApiIntentExtraKey {

        /**
         * Keys are compared exactly and are case-sensitive. back_pressed and program_name share
         * the key "program_name", so fromValue("program_name") returns program_name, because it is
         * declared first.
         */
        BillPayAccounts("billPayAccounts"), InquireBillPayCustomerAccount("inquireBillPayCustomerAccount"), IndexedAccountId("indexedAccountId"), ProductCode(
            "ProductCode"), Ssn("Ssn"), StreetNumber("StreetNumber"), ZipCode("ZipCode"), new_identifier("Phone"), AccountNumber("AccountNumber"), Name(
            "Name"), InquireBillPay("InquireBillPay"), Language("Language"), SecurityAnswer(
            "SecurityAnswer"), SecurityQuestion("SecurityQuestion"), secondaryPhoneNumberType("SecondaryPhoneNumberType"), secondaryPhoneNumber(
            "SecondaryPhoneNumber"), primaryPhoneNumberType("PrimaryPhoneNumberType"), primaryPhoneNumber(
            "PrimaryPhoneNumber"), country("country"), postalZip("PostalZip"), province("Province"), city("City"), address2(
            "Address2"), address("Address"), dateOfBirthMillis("dateOfBirthMillis"), lastName("LastName"), firstName(
            "FirstName"), newPin("newPin"), oldPin("oldPin"), pin("pin"), SessionId("SessionId"), email("email"), isSuccess("isSuccess"), ProgramId(
            "ProgramId"), State("State"), hasAlternateAccount("hasAlternateAccount"), OtherAccounts("OtherAccounts"), isIdentifierExists("isIdentifierExists"), message(
            "message"), ErrorType("errorType"), program_name("program_name"),back_pressed("program_name"), SignedIn("SignedIn"), HasProfile(
            "HasProfile"), VerificationRequired("VerificationRequired"), ProfileData("ProfileData"), BankName("BankName"), ZipPlusFour(
            "ZipPlusFour"), RoutingNumber("RoutingNumber"), AccountNickname("AccountNickname"), CustomerName(
            "CustomerName"), BankInfo("BankInfo"), errorCode("errorCode"), CardInfo("CardInfo"), IndexedPaymentId(
            "IndexedPaymentId"), PaymentMethod("PaymentMethods"), Amount("Amount"), PaymentReferenceId(
            "PaymentReferenceId"), AuthorizationNumber("AuthorizationNumber"), ProductConfig("ProductConfig"), Fees(
            "Fees"), InquireBillPayCustomerAccounts("inquireBillPayCustomerAccounts"), MobilePhoneNumber("MobileNumber"), HomePhoneNumber("HomePhone"), FaxPhoneNumber(
            "FaxPhoneNumber"), middleInitial("middleInitial"), fullName("fullName"), driversLicense(
            "driversLicense"), fedTaxId("fedTaxId"), password("password"), CustomerAccountID("CustomerAccountID"), Latitude(
            "latitude"), Longitude("longitude"), Radius("Radius"), MemberPayments("memberPayments"), Locations(
            "Locations"), KeyBackPressed("keyBackPressed"), IdentifierType("IdentifierType"), program("program"), AutoPaySchedule("AutopaySchedule"), Agreement(
            "Agreement"), FinancialInstitutionNumber("FinancialInstitutionNumber"), TransitNumber(
            "TransitNumber"), Quote("Quote"), MessageHeaders("MessageHeaders"), GrabNonIndexedBank(
            "GrabNonIndexedBank"), SaveForLater("SaveForLater"), original_identifier("orig_id"), temporary_pin("temporary_pin"), keyword("keyword"), take(
            "take"), skip("skip"), SecurityQuestions("SecurityQuestions"), usedTemporaryPin("tempPin");

    /**
     * The string form of the constant; it is final and set once per constant.
     */
    private final String key;

    ApiIntentExtraKey(String key) {
        this.key = key;
    }


    /**
     * Scans values() in declaration order and returns the first constant whose key equals code. A
     * null code never matches, because equals on a non-null key returns false, so it ends in the
     * exception.
     */
    public static ApiIntentExtraKey fromValue(String code) {
        for (ApiIntentExtraKey key : ApiIntentExtraKey.values()) {
            if (key.key.equals(code)) {
                return key;
            }
        }
        // Unknown keys throw instead of returning null, so callers must catch
        // IllegalArgumentException.
        throw new IllegalArgumentException("Invalid ApiIntentExtraKey: " + code);
    }

    public String toValue() {
        return key;
    }

    /**
     * Returns the key, so concatenation shows "errorType" rather than "ErrorType". As a result,
     * valueOf(toString()) fails for any constant whose key differs from its name.
     */
    @Override
    public String toString() {
        return this.toValue();
    }
}
