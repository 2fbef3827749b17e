/*
 * Names each remote operation the client can request, covering sessions, members, profiles,
 * indexed accounts, payment methods, payments, schedules, messages and product lookups. No codes
 * are attached, so only the name and ordinal distinguish values, and reordering the list changes
 * every later ordinal.
 */
package com.zenderio.mobile.android.api.enums;

public enum ApiActionTask {

    CreateSession, CreateMember, SignIn, UpdateProfile, GetProfile, VerifyIdentifierExists, UpdateEmailRequest,
    GetProductDetails, InquireBillPayAccount, AddIndexedBillPayAccount, UpdateIdentifierPassword, UpdateIdentifierPasswordRequest,
    GetIndexedAccounts, RemoveIndexedAccount, GetTopProducts, VerifyBank, AddIndexedBankAchPaymentMethod, 
    AddIndexedCreditCardPaymentMethod, ValidateCard, GetIndexedPaymentMethods, RemoveIndexedPaymentMethod, ProcessIndexedCardPayment,
    ProcessIndexedBankAchPayment, ProcessBillPayPayment, GetProductConfiguration, GetProductSummaryDifferential, ProcessIndexedBillPayPayment, ProcessCardFundedBillPayPayment,
    GetPaymentLocations, GetMemberPayments, SendTransactionReceipt, SaveSchedule, GetSchedules, DeleteSchedule, GetScheduleItems,
    UpdateScheduleItem, GetPaymentQuote, GetMemberMessage, GetMemberMessageHeaders, RefreshIndexedAccount, Ping, ProcessBankAchPayment,
    AddMemberIdentifier, AddIdentifierTemporaryPassword, SearchProductIndex, GetSecurityQuestions
}
