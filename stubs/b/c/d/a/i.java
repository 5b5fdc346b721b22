// Stand-in for the renamed HMS task API: a finished task that hands its result or exception to each listener on the main thread.
package b.c.d.a;

import android.os.Handler;
import android.os.Looper;

public class i<T> {
    private final T result;
    private final Exception exception;

    private i(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> i<T> forResult(T result) {
        return new i<>(result, null);
    }

    public static <T> i<T> forException(Exception exception) {
        return new i<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public i<T> addOnSuccessListener(g<T> listener) {
        if (isSuccessful()) new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    public i<T> addOnFailureListener(f listener) {
        if (!isSuccessful()) new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        return this;
    }
}
