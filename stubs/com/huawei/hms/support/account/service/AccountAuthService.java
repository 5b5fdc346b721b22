// Stand-in for HUAWEI Account Kit's sign-in service.
package com.huawei.hms.support.account.service;

import android.content.Context;
import android.content.Intent;

import b.c.d.a.i;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthService {
    private final Context context;

    public AccountAuthService(Context context) {
        this.context = context;
    }

    /**
     * Unlike Account Kit, which asks HMS Core, this only reads the preferences-saved account.
     */
    public i<AuthAccount> silentSignIn() {
        AuthAccount account = AccountAuthManager.signedInAccount(context);
        if (account == null) return i.forException(new ApiException(new Status(2002, "sign in required", null)));
        return i.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent(AccountAuthManager.ACTION_SIGN_IN);
    }
}
