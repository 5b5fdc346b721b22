/*
 * Shared sign-in constants: two separate a.g instances and two a.a_2 builders, SignInClientBuilder
 * for SignInOptions and SignInLegacyBuilder for EmptySignInOptions.
 */
package app.signin;

import com.google.android.gms.common.api.a;

public final class SignInApi {
    public static final a.g<com.google.android.gms.signin.internal.a> SIGN_IN_CLIENT = new a.g<>();
    public static final a.g<com.google.android.gms.signin.internal.a> SIGN_IN_INTERNAL_CLIENT = new a.g<>();
    public static final a.a_2<com.google.android.gms.signin.internal.a, SignInOptions> SIGN_IN_API = new SignInClientBuilder();
    /**
     * Package-private, so only app.signin can reach the EmptySignInOptions builder.
     */
    static final a.a_2<com.google.android.gms.signin.internal.a, EmptySignInOptions> SIGN_IN_INTERNAL_API = new SignInLegacyBuilder();
}
