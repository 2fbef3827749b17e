/*
 * Two outcome constants, success or generic failure, with no explicit codes.
 */
package com.zenderio.mobile.android.api.enums;

public enum ResponseValenciaErrorCodes { Success, GenericFailure }
