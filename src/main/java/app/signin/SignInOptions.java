/*
 * Sign-in options whose nine fields the constructor always sets to false or null, whatever it is
 * given. As a result every instance holds the same values as DEFAULT_OPTIONS. equals returns true
 * for the same instance and false for anything that is not a SignInOptions. Otherwise the result
 * rests only on the k.a calls. hashCode passes the fields to k.b in a fixed order.
 */
package app.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.a;
import com.google.android.gms.common.internal.k;

public final class SignInOptions implements a.d_2 {

	@Override
	public final boolean equals(@Nullable Object obj) {
		// The same reference returns true without calling k.a.
		if (obj == this) {
			return true;
		}
		// instanceof is false for null, so null also returns false here.
		if (!(obj instanceof SignInOptions)) {
			return false;
		}
		// All option values are fixed to their defaults, so each comparison is between nulls.
		if (k.a(null, null)) {
			if (k.a(null, null)) {
				if (k.a(null, null)) {
					if (k.a(null, null)) {
						if (k.a(null, null)) {
							return true;
						}
					}
				}
			}
		}
		// Reached only if one of the k.a calls returns false.
		return false;
	}

	@Override
	public final int hashCode() {
		// The order of the nine slots must not change between builds, because k.b receives them by
		// position. The booleans are boxed, and the two Long values stay null.
		Object[] fields = new Object[9];
		fields[0] = this.useOffline;
		fields[1] = this.requestIdToken;
		fields[2] = this.serverClientId;
		fields[3] = this.forceConsent;
		fields[4] = this.hideAccountPicker;
		fields[5] = this.hostedDomain;
		fields[6] = this.accountName;
		fields[7] = this.expiryMillis;
		fields[8] = this.issuedMillis;
		return k.b(fields);
	}

	@NonNull
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
	private final boolean useOffline;
	private final boolean requestIdToken;
	@Nullable
	private final String serverClientId;
	private final boolean forceConsent;
	private final boolean hideAccountPicker;
	@Nullable
	private final String hostedDomain;
	@Nullable
	private final String accountName;
	@Nullable
	private final Long expiryMillis;
	@Nullable
	private final Long issuedMillis;

	/**
	 * Package-private, so outside app.signin the only instance available is DEFAULT_OPTIONS.
	 */
	SignInOptions(boolean useOffline, boolean requestIdToken, String serverClientId, boolean forceConsent,
			String hostedDomain, String accountName, boolean hideAccountPicker, Long expiryMillis,
			Long issuedMillis, SignInOptionsTag tag) {
		// Every option is fixed to its default value; the arguments are ignored.
		this.useOffline = false;
		this.requestIdToken = false;
		this.serverClientId = null;
		this.forceConsent = false;
		this.hideAccountPicker = false;
		this.hostedDomain = null;
		this.accountName = null;
		this.expiryMillis = null;
		this.issuedMillis = null;
	}
}
