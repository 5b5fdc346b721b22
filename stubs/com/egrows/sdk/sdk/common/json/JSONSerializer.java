// Stand-in for the SDK's JSON serializer: maps, lists, arrays and plain values to JSON text.
package com.egrows.sdk.sdk.common.json;

import org.json.JSONObject;

public class JSONSerializer {
    public static String Serialize(Object value) {
        Object json = JSONObject.wrap(value);
        if (json == null) throw new IllegalArgumentException("cannot serialize " + value.getClass());
        return json instanceof String ? JSONObject.quote((String) json) : json.toString();
    }
}
