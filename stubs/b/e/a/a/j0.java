// Stand-in for the ad SDK's feed ad (renamed): express when the slot asks for an express height, self-rendered otherwise.
package b.e.a.a;

import b.e.a.a.m0.j.d_2;

public class j0 extends BaseAd {
    private final d_2 manager;

    j0(l0 slot) {
        super(slot);
        manager = new d_2(slot.expressHeight > 0);
    }

    public d_2 getMediationManager() {
        return manager;
    }
}
