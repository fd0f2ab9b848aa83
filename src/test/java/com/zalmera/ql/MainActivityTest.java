/*
 * Drives MainActivity through its static UnityCallAndroid entry point the way Unity would, sending
 * JSON commands and checking the returned strings, the messages logged by the UnityPlayer and
 * AppLog stubs, and the intents, broadcasts and content inserts that Robolectric records. Each
 * test starts from a fresh activity built by UnityHost.start, after static state that would
 * otherwise leak between tests has been reset. Several tests depend on call order, such as sending
 * requestPremission before the WeChat calls, or changing the channel between assertions.
 */
package com.zalmera.ql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;

import com.bytedance.hume.readapk.HumeSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import util.XXData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A pay order in single-quoted JSON for call(); wxPaySendsTheJsonOrderToWeChat expects
     * partnerid, prepayid, package, nonceStr, timeStamp and signType to arrive as PayReq's
     * partnerId, prepayId, packageValue, nonceStr, timeStamp and sign.
     */
    static final String PAY = "{'cmd':'WXPay','appId':'YOUR_TX_APP_ID','partnerid':'1900000109','prepayid':'wx27',"
            + "'package':'Sign=WXPay','nonceStr':'5K8264','timeStamp':'1412000000','signType':'C380BEC2'}";

    MainActivity activity;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Static fields keep their values from one test to the next, so the OAID and IMEI caches,
        // the Hume channel and the ad channel are reset before the activity starts.
        XXData.OAID = "";
        XXData.IMEI = "";
        HumeSDK.channel = "";
        MainActivity.curChannel = MainActivity.AdChannel.ByteDance1;
        activity = UnityHost.start();
        // Clears what start-up logged, so each test sees only its own messages.
        ShadowLog.clear();
    }

    static String call(String json) throws JSONException {
        // Turns single quotes into double quotes so JSON can be written inline; an apostrophe
        // inside a value would be changed too.
        return MainActivity.UnityCallAndroid(json.replace('\'', '"'));
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void requestPremissionReadsOaidTellsUnityAndRegistersWeChat() throws Exception {
        assertEquals("", call("{'cmd':'GetOAID'}"));
        // requestPremission returns "none", yet it fills XXData.OAID, tells Unity it has completed
        // and registers with WeChat, as the asserts that follow check.
        assertEquals("none", call("{'cmd':'requestPremission'}"));
        String oaid = call("{'cmd':'GetOAID'}");
        assertNotEquals("", oaid);
        assertEquals(XXData.OAID, oaid);
        assertTrue(logs("UnityPlayer").contains("GameManager.OnJavaCall: RequestPremissionCompleted"));
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void getImeiReadsAndroidIdOnceThenServesTheCache() throws Exception {
        assertEquals("a1b2c3d4e5f60718", call("{'cmd':'GetIMEI'}"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // The new ANDROID_ID is ignored because the first answer was cached in XXData.IMEI.
        assertEquals("a1b2c3d4e5f60718", call("{'cmd':'GetIMEI'}"));
    }

    @Test
    public void deviceQueriesAnswerFromTheDevice() throws Exception {
        // 57 is the capacity that UnityHost.start sets on the shadow BatteryManager.
        assertEquals("57", call("{'cmd':'Battery'}"));
        assertEquals("24", call("{'cmd':'notchHeight'}"));
        assertEquals("false", call("{'cmd':'isHarmonyOs'}"));
    }

    @Test
    public void channelFollowsThePackageAndTheAdChannel() throws Exception {
        assertEquals("sq_dzz_dy", call("{'cmd':'Channel'}"));
        HumeSDK.channel = "dy_sub_7";
        assertEquals("dy_sub_7", call("{'cmd':'Channel'}"));
        // HumeSDK.channel is still dy_sub_7 here, so TX1 and None give fixed names that ignore it.
        MainActivity.curChannel = MainActivity.AdChannel.TX1;
        assertEquals("ml_tx1", call("{'cmd':'Channel'}"));
        MainActivity.curChannel = MainActivity.AdChannel.None;
        assertEquals("sq_guan_mine", call("{'cmd':'Channel'}"));
    }

    @Test
    public void byteDanceEventsReachAppLogOnByteDance1Only() throws Exception {
        call("{'cmd':'InitADSdk','channel':'dy_sub_7'}");
        call("{'cmd':'RegisterCall','channel':'dy_sub_7','isOk':'1'}");
        // Only isOk "1" counts as success; "true" is reported as false in the expected log.
        call("{'cmd':'RegisterCall','channel':'dy_sub_7','isOk':'true'}");
        call("{'cmd':'PurchaseCall','shopId':'gem_60','channel':'dy_sub_7','money':'6'}");
        activity.onPause();
        activity.onResume();
        assertEquals("[init appId=YOUR_BYTEDANCE_APP_ID channel=dy_sub_7 uriConfig=0 enablePlay=true autoStart=true, "
                + "register method=dy_sub_7 success=true, register method=dy_sub_7 success=false, "
                + "purchase type=recharge name=dem id=gem_60 num=1 channel=dy_sub_7 currency=¥ success=true amount=6, "
                + "onPause MainActivity, onResume MainActivity]", logs("AppLog").toString());
        // money is parsed as a whole number, so "6.5" throws instead of being rounded.
        assertThrows(NumberFormatException.class,
                () -> call("{'cmd':'PurchaseCall','shopId':'gem_60','channel':'dy_sub_7','money':'6.5'}"));

        ShadowLog.clear();
        MainActivity.curChannel = MainActivity.AdChannel.TX1;
        call("{'cmd':'InitADSdk','channel':'dy_sub_7'}");
        call("{'cmd':'RegisterCall','channel':'dy_sub_7','isOk':'1'}");
        call("{'cmd':'PurchaseCall','shopId':'gem_60','channel':'dy_sub_7','money':'6'}");
        activity.onPause();
        // With TX1 selected, none of the same calls or lifecycle events reach AppLog.
        assertEquals(0, logs("AppLog").size());
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnswered() throws Exception {
        assertEquals("0", call("{'cmd':'CheckHavePermission','permission':'android.permission.CAMERA'}"));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // "0" means not granted, "-1" means not granted with a rationale to show, and "1" means
        // granted.
        assertEquals("-1", call("{'cmd':'CheckHavePermission','permission':'android.permission.CAMERA'}"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("1", call("{'cmd':'CheckHavePermission','permission':'android.permission.CAMERA'}"));

        call("{'cmd':'ReqPremission','permission':'android.permission.CAMERA','code':'101'}");
        // The JSON code field becomes the request code passed to the permission request.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] camera = {Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(101, camera, new int[]{0});
        activity.onRequestPermissionsResult(102, new String[0], new int[0]);
        activity.onRequestPermissionsResult(7, camera, new int[]{0});
        activity.onRequestPermissionsResult(1, camera, new int[]{-1});
        // Of the four results, 101 and 102 echo the code and the first grant (-1 when the grant
        // array is empty), 7 sends nothing, and 1 sends the plain completion message whatever the
        // grant.
        assertEquals("[GameManager.OnJavaCall: RequestPremissionCompleted_101_0, "
                + "GameManager.OnJavaCall: RequestPremissionCompleted_102_-1, "
                + "GameManager.OnJavaCall: RequestPremissionCompleted]", logs("UnityPlayer").toString());
        // Request code 1 also reads the OAID, even though the permission was denied.
        assertNotEquals("", XXData.OAID);
    }

    @Test
    public void wxPaySendsTheJsonOrderToWeChat() throws Exception {
        call("{'cmd':'requestPremission'}");
        // A missing nonceStr key throws before anything is sent, so no activity is started.
        assertThrows(JSONException.class, () -> call(PAY.replace("'nonceStr'", "'nonce'")));
        assertNull(shadowOf(app).getNextStartedActivity());
        call(PAY);
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        // The extras are read back into a PayReq to check what WeChat would receive.
        assertEquals("1900000109 wx27 Sign=WXPay 5K8264 1412000000 C380BEC2", req.partnerId + " " + req.prepayId
                + " " + req.packageValue + " " + req.nonceStr + " " + req.timeStamp + " " + req.sign);
    }

    @Test
    public void wxShareSendsTheImageToWeChat() throws Exception {
        call("{'cmd':'requestPremission'}");
        long before = System.currentTimeMillis();
        MainActivity.UnityCallAndroidWXShare(SendMessageToWX.Req.WXSceneTimeline, new byte[]{1, 2, 3}, new byte[]{4});
        SendMessageToWX.Req req = new SendMessageToWX.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("[1, 2, 3][4]", Arrays.toString(((WXImageObject) req.message.mediaObject).imageData)
                + Arrays.toString(req.message.thumbData));
        // The transaction is "img" plus the send time in milliseconds, which must fall between the
        // clock readings taken before and after the call.
        long time = Long.parseLong(req.transaction.substring("img".length()));
        assertTrue(req.transaction.startsWith("img") && time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void updateApkDownloadsTheUrlAndSaveImageFillsTheAlbum() throws Exception {
        call("{'cmd':'UpdateApk','url':'https://example.com/ql_2.apk'}");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("https://example.com/ql_2.apk", shadowOf(request).getUri().toString());
        // The destination path uses the package name, as Util.downloadAPK builds it.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/com.zalmera.ql.apk"));

        File shot = new File(Files.createTempDirectory("ql").toFile(), "shot_1.png");
        Files.write(shot.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Robolectric's content resolver gives the first insert row id 1, so the album stream is
        // registered for images/media/1 before the save.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        call("{'cmd':'SaveImage_HM','path':'" + shot.getPath() + "'}");
        assertEquals("shot_1.png", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // All four bytes of the file reach the registered stream.
        assertEquals(4, album.size());
    }

    @Test
    public void androidCallUnityReachesGameManager() throws Exception {
        MainActivity.AndroidCallUnity("{\"pay\":\"ok\"}");
        // AndroidCallUnity passes its text unchanged to GameManager.OnJavaCall.
        assertEquals("[GameManager.OnJavaCall: {\"pay\":\"ok\"}]", logs("UnityPlayer").toString());
    }

    @Test
    public void commandErrors() throws Exception {
        // A missing cmd key throws JSONException, while an unknown cmd returns "none".
        assertThrows(JSONException.class, () -> call("{'command':'Battery'}"));
        assertEquals("none", call("{'cmd':'Unknown'}"));
    }
}
