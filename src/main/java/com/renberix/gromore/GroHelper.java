/*
 * Supplies version strings for reporting: the plugin version is looked up once and cached, and the
 * SDK version is read on each call.
 */
package com.renberix.gromore;

import android.text.TextUtils;

import b.e.a.a.k0;

import com.volcengine.bybz.Zeus;

public final class GroHelper {
    private static String pVersion="-1";
    private GroHelper(){}

    /**
     * 获取 android 插件版本号
     */
    public static String getPluginVersion(){
        try {
            // The cached value is fetched again while it is empty, "-1", "0" or "-2". On an
            // exception "-2" is returned without being stored, so the next call tries again.
            if(TextUtils.isEmpty(pVersion)||pVersion.equals("-1")||pVersion.equals("0")||pVersion.equals("-2")){
                pVersion=String.valueOf(Zeus.getPlugin("com.byted.pangle").getVersion());
            }
            return pVersion;
        } catch (Exception e) {
            e.printStackTrace();
            return "-2";
        }
    }

    public static String getSdkVersion(){
        return k0.d().getSDKVersion();
    }

}
