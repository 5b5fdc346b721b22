// Stand-in for the renamed HMS task API: failure listener.
package b.c.d.a;

public interface f {
    void onFailure(Exception e);
}
