// Stand-in for HUAWEI Account Kit: silent sign-in succeeds once the sign-in screen has returned an account; that account is kept in the app's preferences.
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import b.c.d.a.i;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {
    /** The action of the sign-in screen, which answers with the account's uid and name as extras. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    private static Context sContext;

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        sContext = context.getApplicationContext();
        return new AccountAuthService(sContext);
    }

    public static i<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_UID) == null) {
            return i.forException(new ApiException(new Status(2012, "sign in canceled", null)));
        }
        AuthAccount account = new AuthAccount(data.getStringExtra(EXTRA_UID), data.getStringExtra(EXTRA_DISPLAY_NAME));
        if (sContext != null) {
            prefs(sContext).edit().putString(EXTRA_UID, account.getUid()).putString(EXTRA_DISPLAY_NAME, account.getDisplayName()).apply();
        }
        return i.forResult(account);
    }

    /** The account signed in on this device, or null. */
    public static AuthAccount signedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString(EXTRA_UID, null);
        return uid == null ? null : new AuthAccount(uid, prefs.getString(EXTRA_DISPLAY_NAME, null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hms_account", Context.MODE_PRIVATE);
    }
}
