// Stand-in for the renamed key/value reporting utility: keeps the last value given for each key.
package b.d.a.c;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class b_2 {
    private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static void b(Context context, String key, String value) {
        if (key != null && value != null) values.put(key, value);
    }
}
