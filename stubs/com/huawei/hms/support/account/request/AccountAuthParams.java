// Stand-in for HUAWEI Account Kit's sign-in parameters.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams(false, false);

    final boolean id, authorizationCode;

    AccountAuthParams(boolean id, boolean authorizationCode) {
        this.id = id;
        this.authorizationCode = authorizationCode;
    }
}
