// Part of the replacement for the app's server (stubs/api-server): a failed call, sent to the app
// as an HTTP error reply {"Message":..., "ErrorCode":..., "ErrorType":...}. Codes are those of
// com.zenderio.mobile.android.api.enums.TioApiResponseCode; the type is the code's name without
// its GEN_/BP_/MYTIO_/CC_ prefix.
package apiserver;

public class Fault extends Exception {

    final int errorCode;
    final String errorType;

    public Fault(int errorCode, String errorType, String message) {
        super(message);
        this.errorCode = errorCode;
        this.errorType = errorType;
    }
}
