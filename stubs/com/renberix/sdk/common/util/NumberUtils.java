// Stand-in for the mediation SDK's number helper.
package com.renberix.sdk.common.util;

public class NumberUtils {
    /** The integer in the text (surrounding spaces allowed); NumberFormatException otherwise. */
    public static Integer parseInt(String text) {
        return Integer.valueOf(text.trim());
    }
}
