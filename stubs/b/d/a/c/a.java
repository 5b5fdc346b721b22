// Stand-in for the renamed logging utility: writes to the Android log.
package b.d.a.c;

import android.util.Log;

public class a {
    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
