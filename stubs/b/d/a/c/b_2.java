// Stand-in for the renamed key/value reporting utility: writes each key and value to the Android log.
package b.d.a.c;

import android.content.Context;
import android.util.Log;

public class b_2 {
    public static void b(Context context, String key, String value) {
        Log.i("b_2", key + "=" + value);
    }
}
