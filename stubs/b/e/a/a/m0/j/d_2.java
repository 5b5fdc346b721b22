// Stand-in for the ad SDK's per-ad mediation manager (renamed): express flag and destroy.
package b.e.a.a.m0.j;

public class d_2 {
    private final boolean express;
    private boolean destroyed;

    public d_2(boolean express) {
        this.express = express;
    }

    public boolean isExpress() {
        return express;
    }

    public void destroy() {
        destroyed = true;
    }
}
