// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, which a Unity build supplies.
// It only logs each message sent to a Unity object (tag "Unity"), so that it can be seen.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
  public static void UnitySendMessage(String object, String method, String message) {
    Log.i("Unity", object + "." + method + "(" + message + ")");
  }
}
