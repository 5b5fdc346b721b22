/*
 * Runs an int code with a ValueBundle and returns the result typed as the requested class.
 */
package app.bridge;

public interface Caller {
    <T> T call(int code,ValueBundle values,Class<T> tClass);
}
