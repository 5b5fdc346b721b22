// Stand-in for HUAWEI Game Service's players client: the player is the signed-in account; without one the call fails.
package com.huawei.hms.jos.games;

import android.app.Activity;

import b.c.d.a.i;

import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    public i<Player> getGamePlayer() {
        AuthAccount account = AccountAuthManager.signedInAccount(activity);
        if (account == null) return i.forException(new IllegalStateException("not signed in"));
        return i.forResult(new Player(account));
    }
}
