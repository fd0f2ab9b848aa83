// Stand-in for ByteDance's channel reader: this build is the base package and carries no channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    // "" is the base package; only a test sets a sub-package's channel.
    public static String channel = "";

    public static String getChannel(Context context) {
        return channel;
    }
}
