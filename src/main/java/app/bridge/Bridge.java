/*
 * A Caller that also exposes its own ValueBundle of values.
 */
package app.bridge;

public interface Bridge extends Caller{
    ValueBundle values();
}
