// Stand-in for HUAWEI Account Kit's sign-in parameter builder.
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {
    private boolean id, authorizationCode;

    public AccountAuthParamsHelper setId() { id = true; return this; }

    public AccountAuthParamsHelper setAuthorizationCode() { authorizationCode = true; return this; }

    public AccountAuthParams createParams() { return new AccountAuthParams(id, authorizationCode); }
}
