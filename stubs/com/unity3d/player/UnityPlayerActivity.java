// Stand-in for the Unity engine's activity: shows a plain UnityPlayer view and tells UnityPlayer
// which activity is current.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

  protected UnityPlayer mUnityPlayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UnityPlayer.currentActivity = this;
    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);
  }
}
