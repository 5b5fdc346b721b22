// Stand-in for the mediation SDK's screen helper.
package com.renberix.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UIUtils {
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
