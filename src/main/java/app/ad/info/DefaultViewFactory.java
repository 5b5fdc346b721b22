/*
 * ViewFactory whose createView ignores the request and returns null every time.
 */
package app.ad.info;

import android.view.View;

@com.support.annotation.Keep(value = {0, 21, 22, 23, 24, 25, 159})
public class DefaultViewFactory implements ViewFactory {

  @Override
  public View createView(final AdRequestMarker request) {
    return null;
  }
}
