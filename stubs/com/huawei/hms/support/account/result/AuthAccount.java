// Stand-in for HUAWEI Account Kit's signed-in account.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String uid, displayName, authorizationCode;

    public AuthAccount(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
        // A uid hash, not Account Kit's server-issued code.
        this.authorizationCode = Integer.toHexString(uid.hashCode());
    }

    public String getUid() { return uid; }

    public String getDisplayName() { return displayName; }

    public String getAuthorizationCode() { return authorizationCode; }
}
