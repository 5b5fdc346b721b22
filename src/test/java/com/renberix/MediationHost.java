/*
 * Takes the mediation SDK's part in adapter tests. create builds an adapter from its class name
 * with the no-argument constructor, then passes it a settings map made from alternating key/value
 * arguments. It also installs a report listener that appends each report's call name and arguments
 * to the parallel lists calls and args and prints them. Tests read those lists directly or through
 * last, and reset them with clear.
 */
package com.renberix;

import com.renberix.sdk.custom.TBVivaCustomBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plays the mediation SDK's part: builds an adapter by class name, configures it, and prints and keeps what it reports. */
public final class MediationHost {
    public final List<String> calls = new ArrayList<>();
    public final List<Object[]> args = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends TBVivaCustomBase> T create(String className, Object... config) throws Exception {
        T adapter = (T) Class.forName(className).getDeclaredConstructor().newInstance();
        Map<String, Object> settings = new HashMap<>();
        // Reads the arguments as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < config.length; i += 2) settings.put((String) config[i], config[i + 1]);
        adapter.setConfig(settings);
        // Keeps the last two dotted parts of the class name for printing:
        // "com.renberix.gromore.RewardAdAdapter" gives "gromore.RewardAdAdapter".
        String name = className.substring(className.lastIndexOf('.', className.lastIndexOf('.') - 1) + 1);
        adapter.setReportListener((call, values) -> {
            calls.add(call);
            args.add(values);
            System.out.println(name + " -> " + call + (values.length == 0 ? "" : " " + Arrays.toString(values)));
        });
        return adapter;
    }

    public static Map<String, Object> extras(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** The arguments of the last report of that call. */
    public Object[] last(String call) {
        // Walks backward so the newest matching report wins; with none, the AssertionError lists
        // every call seen.
        for (int i = calls.size() - 1; i >= 0; i--) if (calls.get(i).equals(call)) return args.get(i);
        throw new AssertionError("no " + call + " in " + calls);
    }

    public void clear() {
        calls.clear();
        args.clear();
    }
}
