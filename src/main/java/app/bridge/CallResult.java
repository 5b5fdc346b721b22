/*
 * The outcome of a call: a success flag, an int code, a message and the returned values.
 */
package app.bridge;

public interface CallResult{
    boolean isSuccess();
    int code();
    ValueBundle values();
    String message();
}
