// Stand-in for Unity's player activity, the engine that hosts this bridge: a plain Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
