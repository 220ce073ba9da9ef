// Stand-in for the Unity engine's player, which hosts this plug-in: only the activity it runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
  public static Activity currentActivity;
}
