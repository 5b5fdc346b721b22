package app.ad.info;

import android.view.View;

@com.byazt.ll.a(a = {0, 21, 22, 23, 24, 25, 159})
public class DefaultViewFactory implements ViewFactory {

  @Override
  public View createView(final AdRequestMarker request) {
    return null;
  }
}
