// Stand-in for the mediation SDK's adapter error: what an adapter reports on a failed load or show.
package com.renberix.sdk.base;

public class TBVivaAdapterError {
    private final int code;
    private final String extraCode;
    private final String message;

    public TBVivaAdapterError(int code, String message) {
        this(code, null, message);
    }

    public TBVivaAdapterError(int code, String extraCode, String message) {
        this.code = code;
        this.extraCode = extraCode;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getExtraCode() { return extraCode; }

    public String getMessage() { return message; }

    @Override
    public String toString() {
        return "TBVivaAdapterError{" + code + (extraCode == null ? "" : ", " + extraCode) + ", " + message + "}";
    }
}
