// Stand-in for the Cluify SDK's entry point.
package com.cluify.android;

import android.app.Activity;
import android.util.Log;

public final class CluifyManager {

  private CluifyManager() {
  }

  public static void start(Activity activity) {
    Log.i("Cluify", "started for " + activity.getClass().getName());
  }
}
