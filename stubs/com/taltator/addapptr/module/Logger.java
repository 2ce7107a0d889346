// Stand-in for the ad SDK (AATKit): its log, under the tag "AATKit".
package com.taltator.addapptr.module;

import android.util.Log;

public final class Logger {

  private static final String TAG = "AATKit";

  private Logger() {
  }

  public static boolean isLoggable(int level) {
    return Log.isLoggable(TAG, level);
  }

  public static void w(Object caller, String message) {
    Log.w(TAG, caller.getClass().getSimpleName() + ": " + message);
  }
}
