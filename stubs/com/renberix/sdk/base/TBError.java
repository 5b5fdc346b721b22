// Stand-in for the mediation SDK's error catalogue: a code, an extra code, a message and internal details.
package com.renberix.sdk.base;

public class TBError {
    public static final TBError ERROR_ADN_INIT = new TBError(600100, "ADN init failed");
    public static final TBError ERROR_ADN_LOAD = new TBError(600101, "ADN load failed");
    public static final TBError ERROR_ADN_NOT_READY = new TBError(600102, "ADN ad not ready");
    public static final TBError ERROR_ADN_SHOW = new TBError(600103, "ADN show failed");

    private final int errorCode;
    private String message;
    private int internalCode;
    private String internalMsg;

    private TBError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public TBError copy() {
        TBError copy = new TBError(errorCode, message);
        copy.internalCode = internalCode;
        copy.internalMsg = internalMsg;
        return copy;
    }

    public int getErrorCode() { return errorCode; }

    /** The internal code as text, or "" while none is set. */
    public String getExtraErrorCode() { return internalCode == 0 ? "" : String.valueOf(internalCode); }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public int getInternalCode() { return internalCode; }

    public void setInternalCode(int internalCode) { this.internalCode = internalCode; }

    public void setInternalMsg(String internalMsg) { this.internalMsg = internalMsg; }
}
