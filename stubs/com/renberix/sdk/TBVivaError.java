// Stand-in for the mediation SDK's public error.
package com.renberix.sdk;

public class TBVivaError {
    /** No fill, frequency limit, and the error for a placement that is not a number. */
    public static final int NO_FILL = 700000, FREQUENCY_LIMIT = 700680, INVALID_PLACEMENT = 700650;

    private final int errorCode;
    private final String message;

    public TBVivaError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return errorCode + ": " + message; }
}
