// Stand-in for the Unity engine's player view and its message bridge to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

  public static Activity currentActivity;

  public UnityPlayer(Context context) {
    super(context);
  }

  /** Logs each message that native code sends to a Unity script. */
  public static void UnitySendMessage(String gameObject, String method, String argument) {
    Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
  }
}
