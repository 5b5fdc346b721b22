/*
 * Callback contract for ad render failure, show and click; render success comes from the extended
 * b0.c_2.
 */
package app.ad.info;

import android.view.View;

import b.e.a.a.b0;

public interface AdEventListener extends b0.c_2 {

  void onRenderFail(final View view, final String message, final int code);

  void onAdShow();

  void onAdClick();
}
