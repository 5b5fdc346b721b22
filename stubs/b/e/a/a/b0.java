// Stand-in for the ad SDK's express-render listener holder (renamed).
package b.e.a.a;

import android.view.View;

public class b0 {
    public interface c_2 {
        void onRenderSuccess(View view, float width, float height, boolean interactive);
    }
}
