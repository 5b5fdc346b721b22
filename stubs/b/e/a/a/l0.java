// Stand-in for the ad SDK's ad slot (renamed) and its builder.
package b.e.a.a;

import app.ad.info.MediationSlot;

public class l0 {
    final String codeId, userId, bidAdm;
    final boolean supportDeepLink;
    final int count, imageWidth, imageHeight;
    final float expressWidth, expressHeight;
    final MediationSlot mediationSlot;

    private l0(b_2 b) {
        codeId = b.codeId;
        userId = b.userId;
        bidAdm = b.bidAdm;
        supportDeepLink = b.supportDeepLink;
        count = b.count;
        imageWidth = b.imageWidth;
        imageHeight = b.imageHeight;
        expressWidth = b.expressWidth;
        expressHeight = b.expressHeight;
        mediationSlot = b.mediationSlot;
    }

    public static class b_2 {
        private String codeId, userId, bidAdm;
        private boolean supportDeepLink;
        private int count = 1, imageWidth, imageHeight;
        private float expressWidth, expressHeight;
        private MediationSlot mediationSlot;

        public b_2 g(String codeId) { this.codeId = codeId; return this; }

        public b_2 s(boolean supportDeepLink) { this.supportDeepLink = supportDeepLink; return this; }

        public b_2 u(String userId) { this.userId = userId; return this; }

        public b_2 b(int count) { this.count = count; return this; }

        public b_2 h(float width, float height) { expressWidth = width; expressHeight = height; return this; }

        public b_2 k(int width, int height) { imageWidth = width; imageHeight = height; return this; }

        public b_2 w(String bidAdm) { this.bidAdm = bidAdm; return this; }

        public b_2 n(MediationSlot mediationSlot) { this.mediationSlot = mediationSlot; return this; }

        public l0 a() { return new l0(this); }
    }
}
