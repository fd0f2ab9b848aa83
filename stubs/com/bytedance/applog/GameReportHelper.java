// Stand-in for ByteDance AppLog's game events: logs each event it is given.
package com.bytedance.applog;

import android.util.Log;

/**
 * This stub only logs; the real helper reports events through AppLog.
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(AppLog.TAG, "register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        Log.d(AppLog.TAG, "purchase type=" + type + " name=" + name + " id=" + id + " num=" + num + " channel="
                + channel + " currency=" + currency + " success=" + isSuccess + " amount=" + amount);
    }
}
