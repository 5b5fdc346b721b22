/*
 * Extends a.f with a method that binds an e_2 and a method that releases.
 */
package app.signin;

import com.google.android.gms.common.api.a;
import com.google.android.gms.signin.internal.e_2;

public interface SignInCallbacks extends a.f {

	void bindClient(e_2 callbacks);

	void release();
}
