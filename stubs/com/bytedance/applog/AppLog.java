// Stand-in for ByteDance AppLog, the ad-attribution analytics SDK: logs each call, reports nowhere.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.d(TAG, "init appId=" + config.appId + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " enablePlay=" + config.enablePlay + " autoStart=" + config.autoStart);
        config.logger.log("AppLog started for " + context.getPackageName(), null);
    }

    // No server registers this device, so it has no ids.
    public static String getSsid() {
        return "";
    }

    public static String getDid() {
        return "";
    }

    public static String getIid() {
        return "";
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
