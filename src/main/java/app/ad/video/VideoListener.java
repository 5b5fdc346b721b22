/*
 * Playback callbacks for a video ad: start, prepared with extras, complete, error, failure with
 * code and message, and a generic event.
 */
package app.ad.video;

import android.os.Bundle;

import b.e.a.a.v;

public interface VideoListener extends v.a {

  void onVideoStart();


  void onVideoPrepared(final Bundle extra);

  void onVideoComplete();

  void onVideoError();

  void onVideoFailed(final int code, final String msg);

  void onVideoEvent();

}
