// Stand-in for the Unity engine's player activity, which is not served: an Activity and nothing more.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
