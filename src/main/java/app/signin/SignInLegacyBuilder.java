/*
 * Builder behind the package-private SIGN_IN_INTERNAL_API; its factory method expects
 * EmptySignInOptions as the options argument.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;
import com.google.android.gms.common.internal.e_2;

final class SignInLegacyBuilder extends a.a_2 {

    @Override
    public final a.f a(Context context, Looper looper, e_2 clientSettings, Object options, f connectionCallbacks, g failedListener) {
        // Options of any other type make the cast throw ClassCastException before anything else
        // runs.
        EmptySignInOptions signInOptions = (EmptySignInOptions) options;
        throw null;
    }
}
