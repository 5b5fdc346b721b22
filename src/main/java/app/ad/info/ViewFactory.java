/*
 * Creates an ad view for a request; implementations may return null.
 */
package app.ad.info;

import android.view.View;

import androidx.annotation.Nullable;

public interface ViewFactory {

  @Nullable
  View createView(final AdRequestMarker request);

}
