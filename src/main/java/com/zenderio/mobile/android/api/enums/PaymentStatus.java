/*
 * Payment lifecycle states, including pending, success and failure variants. ordinal() follows
 * declaration order, so reordering changes any ordinal-based mapping.
 */
package com.zenderio.mobile.android.api.enums;

public enum PaymentStatus {
    Unknown, Received, Validating, Validated, Sending, Sent, Success,
    QueuedForTransmission, Gated, Void, VoidPending, Reversed, ReversePending,
    Authorized, AuthorizePending, Captured, CapturePending, CaptureSubmitted, QueuedForCapture,
    FailedUnknown, FailedSend, Failed, FailedValidation, FailedNsf, FailedCapture, FailedAuthorize,
    FailedVoid, FailedReverse, FailedDuplicationCheck, Processing
}
