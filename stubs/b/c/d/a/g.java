// Stand-in for the renamed HMS task API: success listener.
package b.c.d.a;

public interface g<T> {
    void onSuccess(T result);
}
