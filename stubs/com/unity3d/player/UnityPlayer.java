// Stand-in for the Unity engine's message channel, which is not served. Each message is logged under
// the tag TAG as "object.method(message)", so tests and the example see what the Unity object
// receives.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, object + "." + method + "(" + message + ")");
    }
}
