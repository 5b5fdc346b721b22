/*
 * An options type with no fields that implements a.d_2; SignInApi pairs it with the
 * package-private SIGN_IN_INTERNAL_API.
 */
package app.signin;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.a;

public final class EmptySignInOptions implements a.d_2 {

	@Override
	public final boolean equals(@Nullable Object obj) {
		throw null;
	}

	@Override
	public final int hashCode() {
		throw null;
	}
}
