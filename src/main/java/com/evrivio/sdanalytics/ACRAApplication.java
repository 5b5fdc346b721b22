/*
 * Reads the app's first signing certificate in the constructor and keeps its bytes in a static
 * field. It does this through a Context built by reflection on ActivityThread. onCreate then loads
 * the channel name and bootstrap name from manifest meta-data into statics. Unless a privacy-wait
 * flag is set, it runs initAnalytics, which sets up TalkingData and the crash reporter. Static
 * getters return these values, which stay null until the constructor or onCreate assigns them.
 * Most failures are caught and ignored, leaving the fields at their defaults.
 */
package com.evrivio.sdanalytics;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import crash.reporting.client.api.CrashReporter;

import com.tendcloud.tenddata.TalkingDataSDK;
import com.tendcloud.tenddata.TalkingDataSDKConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ACRAApplication extends Application
{
  private static String s_channelName;
  private static String s_bootstrapName;
  private static byte[] sigInfo;


  /**
   * An Application constructor runs before its base context is attached, so this cannot use its
   * own getPackageManager. Instead it builds a separate app context from the process's
   * ActivityThread and the package info object held by that thread's bound-application data.
   */
  @SuppressLint({"DiscouragedPrivateApi", "PrivateApi"})
  private static Context createReflectiveContext() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException, NullPointerException {
    // 1. 获取 ActivityThread 类对象
    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
    // 2. 获取 ActivityThread 的 currentActivityThread 方法
    Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
    currentActivityThreadMethod.setAccessible(true);// 设置方法为可访问 public
    // The receiver is null because currentActivityThread is static.
    Object mainThreadObj = currentActivityThreadMethod.invoke(null); // 调用静态方法
    // 3. ActivityThread 的 mBoundApplication 字段
    Field mBoundApplicationField = activityThreadClass.getDeclaredField("mBoundApplication");
    mBoundApplicationField.setAccessible(true); // 设置字段为可访问 public
    Object mBoundApplicationObj = mBoundApplicationField.get(mainThreadObj); // 获取实例对应的字段值
    if (null == mBoundApplicationObj) throw new NullPointerException("mBoundApplicationObj 反射值空");
    // 4. AppBindData 类对象的 info 字段
    Field infoField = mBoundApplicationObj.getClass().getDeclaredField("info");
    infoField.setAccessible(true); // 设置字段为可访问 public
    Object packageInfoObj = infoField.get(mBoundApplicationObj); // 获取实例对应的字段值
    if (null == mainThreadObj) throw new NullPointerException("mainThreadObj 反射值空");
    if (null == packageInfoObj) throw new NullPointerException("packageInfoObj 反射值空");
    // 5. ContextImpl类
    Class<?> ContextImpl = Class.forName("android.app.ContextImpl");
    // 6. 获取 createAppContext 方法
    Method createAppContext = ContextImpl.getDeclaredMethod("createAppContext", mainThreadObj.getClass(), packageInfoObj.getClass());
    createAppContext.setAccessible(true);
    // 7. 静态方法调用
    Object obj = createAppContext.invoke(null, mainThreadObj, packageInfoObj);
    return (Context) obj;
  }

  /**
   * Any exception here is swallowed, so sigInfo stays null and getInfoStr returns null.
   */
  public ACRAApplication() {
    try {
      Context context = createReflectiveContext();
      Signature[] signs = context.getPackageManager().getPackageInfo(
        context.getPackageName(),
        PackageManager.GET_SIGNATURES).signatures;
      // Only the first signature is kept. An empty array leaves sigInfo null.
      if (signs.length > 0) {
        sigInfo = signs[0].toByteArray();
      }
    } catch (Exception ex) {}
  }

  public static String getBootstrapName() {
    return s_bootstrapName;
  }

  /**
   * Returns "" when the meta-data key is absent, and null before onCreate has run.
   */
  public static String getChannelName(Context ctx) {
    return s_channelName;
  }

  /**
   * Returns the static array itself, so callers share and can change the same bytes.
   */
  public static byte[] getInfoStr() {
    return sigInfo;
  }

  /**
   * If meta-data lookup fails, the caught exception leaves the placeholder IDs in place. For
   * example, with no TD_APP_ID key, tdappid stays "YOUR_TD_APP_ID".
   */
  public void initAnalytics() {
    String tdappid = "YOUR_TD_APP_ID";
    String buglyappid = "YOUR_BUGLY_APP_ID";
    CrashReporter.ReportConfig userInfo = new CrashReporter.ReportConfig(getApplicationContext());
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(
          getPackageName(), PackageManager.GET_META_DATA);
      ApplicationInfo appInfo = packageInfo.applicationInfo;
      // getString with a default returns that default when the key is missing.
      tdappid = appInfo.metaData.getString("TD_APP_ID", tdappid);
      buglyappid = appInfo.metaData.getString("BUGLY_APP_ID", buglyappid);
      userInfo.setAppVersion(Integer.toString(packageInfo.versionCode));
      userInfo.setPackageName(getPackageName());
      userInfo.setChannel(s_channelName);
    } catch (Exception ex) {
    }
    try {
      TalkingDataSDKConfig sdkConfig = new TalkingDataSDKConfig();
      sdkConfig.setIMEIAndMEIDEnabled(true);
      sdkConfig.setAppListEnabled(false);
      sdkConfig.setMACEnabled(false);
      sdkConfig.setLocationEnabled(false);
      TalkingDataSDK.setConfig(sdkConfig);
      // Passes s_channelName, which onCreate assigns before calling this. An earlier external call
      // would pass null.
      TalkingDataSDK.initSDK(this, tdappid, s_channelName, null);
    } catch (Exception e) {
    }
    try {
      // Crash reporter initialisation
      CrashReporter.initReporter(getApplicationContext(), buglyappid, false, userInfo);
    } catch(Exception e) {}
  }

  @Override
  public void onCreate() {
    super.onCreate();

    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(
          getPackageName(), PackageManager.GET_META_DATA);
      ApplicationInfo appInfo = packageInfo.applicationInfo;
      // The channel defaults to "", but the bootstrap name defaults to null, so getBootstrapName
      // can return null.
      s_channelName = appInfo.metaData.getString("LobbyChannelName", "");
      s_bootstrapName = appInfo.metaData.getString("SD_BOOTSTRAP_NAME", null);
      // When this flag is true, analytics stay uninitialised until initAnalytics is called
      // explicitly.
      boolean waitForPrivacyAgreement = appInfo.metaData.getBoolean("LANTANIX_WAIT_FOR_PRIVACY_AGREEMENT", false);
      if (!waitForPrivacyAgreement) {
        initAnalytics();
      }
    } catch (PackageManager.NameNotFoundException ex) {}
  }
}
