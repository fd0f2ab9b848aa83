/*
 * start prepares the Robolectric device with the values the tests expect and builds MainActivity
 * through its start-up lifecycle, and MainActivityTest calls it before every test. run is a manual
 * driver that prints each command with its answer or its exception.
 */
package com.zalmera.ql;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity player's part: starts MainActivity on a device with a battery, an ANDROID_ID and
 * WeChat, then sends each line of the file named by -Dcommands to UnityCallAndroid.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    static MainActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        BatteryManager battery = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        // The GetIMEI command answers with this ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // WeChat is installed so that the pay and share tests see their intents addressed to
        // com.tencent.mm.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // setup runs create, start and resume, so the activity is ready for commands when it is
        // returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void run() throws Exception {
        // Sends log output, including the UnityPlayer and AppLog stub messages, to the console
        // alongside the answers.
        ShadowLog.stream = System.out;
        start();
        // The commands property must name a file holding one JSON command per line.
        for (String json : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            System.out.println("> " + json);
            try {
                System.out.println("< " + MainActivity.UnityCallAndroid(json));
            } catch (Exception e) {
                System.out.println("< " + e);
            }
        }
    }
}
