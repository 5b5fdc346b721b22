// Stand-in for HUAWEI Game Service's player: its ids come from the signed-in account.
package com.huawei.hms.jos.games.player;

import com.huawei.hms.support.account.result.AuthAccount;

public class Player {
    private final AuthAccount account;
    private final String signTs = Long.toString(System.currentTimeMillis());

    public Player(AuthAccount account) {
        this.account = account;
    }

    public String getPlayerId() { return account.getUid(); }

    public String getDisplayName() { return account.getDisplayName(); }

    /**
     * The level is fixed at 1 here, unlike HUAWEI Game Service, which returns the player's actual
     * level.
     */
    public int getLevel() { return 1; }

    public String getSignTs() { return signTs; }

    public String getPlayerSign() { return Integer.toHexString((account.getUid() + signTs).hashCode()); }

    public String getUnionId() { return "union-" + account.getUid(); }

    public String getOpenId() { return "open-" + account.getUid(); }

    public String getAccessToken() { return account.getAuthorizationCode(); }

    @Override
    public String toString() {
        return "Player{" + getPlayerId() + ", " + getDisplayName() + "}";
    }
}
