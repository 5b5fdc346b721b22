package com.support.log;

import android.util.Log;

/**
 * Writes the bridge layer's errors to the Android log.
 */
public final class Logger {

  private static final String TAG = "Logger";

  public static void log(Throwable t) {
    Log.e(TAG, String.valueOf(t.getMessage()), t);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
