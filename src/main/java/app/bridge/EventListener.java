/*
 * A callback that takes a command and its CallResult and may answer with a ValueBundle.
 */
package app.bridge;

public interface EventListener{
    ValueBundle onEvent(int cmd, CallResult data);
}
