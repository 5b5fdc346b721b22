/*
 * Builder behind SignInApi.SIGN_IN_API. From a context, looper, client settings, options and two
 * listeners it builds a new signin.internal.a.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a;
import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;
import com.google.android.gms.common.internal.e_2;

final class SignInClientBuilder extends a.a_2 {

	@Override
	public final a.f a(Context context, Looper looper, e_2 clientSettings, Object options, f connectionCallbacks, g failedListener) {
		// Any options object other than SignInOptions, or null, makes this cast throw
		// ClassCastException.
		SignInOptions signInOptions = (SignInOptions) options;
		// clientSettings goes in twice, once as given and once through a.g0; the looper and both
		// listeners are passed straight on.
		return new com.google.android.gms.signin.internal.a(context, looper, true, clientSettings,
				com.google.android.gms.signin.internal.a.g0(clientSettings), connectionCallbacks, failedListener);
	}
}
