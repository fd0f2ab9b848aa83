/*
 * Bridges the Unity game to Android, WeChat and the ByteDance analytics SDK. Unity calls
 * UnityCallAndroid with a JSON string whose "cmd" field picks a helper, and gets a string back.
 * Results that arrive later, such as permission outcomes, go back through UnitySendMessage to
 * GameManager.OnJavaCall. Static state is shared by all handlers: inst is set in onCreate, wxApi
 * is set by InitWX, and curChannel chooses which SDK branches run. Unity must send the
 * "requestPremission" command, which calls InitWX, before any payment or share command.
 */
package com.zalmera.ql;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import util.Util;
import util.XXData;

public class MainActivity extends UnityPlayerActivity {

    //微信
    public static MainActivity inst;
    public static String tx_id = "YOUR_TX_APP_ID";
    public static String tx_key = "YOUR_TX_APP_KEY";
    public static String TAG = "XX_MainActivity_Log:";
    private static IWXAPI wxApi;

    //抖音
    public static String byteDance_appId = "YOUR_BYTEDANCE_APP_ID";
    /**
     * Overwritten on each GetPlatformChannel call under ByteDance1, where an empty value maps to
     * the default channel name.
     */
    public static String byteDance_channelId = "";


    /**
     * Gates GetPlatformChannel, InitADSdk, the event reporters and the AppLog calls in onResume
     * and onPause; with ByteDance1 all of these go to the ByteDance SDK.
     */
    public static AdChannel curChannel = AdChannel.ByteDance1;

    public enum AdChannel {
        None,
        ByteDance1,
        TX1
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static handlers reach the activity through inst, so they depend on onCreate having
        // run first.
        inst = this;
        Log.d(TAG, "onCreate()");
    }

    //初始化微信支付
    private IWXAPI wxPayApi = null;
    public void InitWX(){
        // This is the only place the shared wxApi is assigned through SetAPI, so WXPay and
        // UnityCallAndroidWXShare need it to have run first.
        wxPayApi = WXAPIFactory.createWXAPI(this, XXData.wxAppId, false);
        wxPayApi.registerApp(XXData.wxAppId);
        SetAPI(wxPayApi);
    }

    // unity调用的方法
    public static String UnityCallAndroid(String json) throws JSONException {

        // getString throws JSONException when a key is missing, and that exception propagates back
        // to the Unity caller.
        JSONObject jsonObject = new JSONObject(json);
        String cmd = jsonObject.getString("cmd");
        Log.d(TAG, "UnityCallAndroid: cmd->" + cmd);
        //请求OAID
        if (cmd.equals("GetOAID")) {
            // Returns whatever XXData.OAID holds at call time, without fetching it.
            return XXData.OAID; // 获取oaid
        } else if (cmd.equals("GetIMEI")) {
            return inst.GetIMEI(); // 获取imei
        } else if (cmd.equals("Battery")) {
            //获取电池电量
            return Util.GetBatteryPercentage(inst);
        } else if (cmd.equals("UpdateApk")) {
            Util.downloadAPK(inst, jsonObject.getString("url")); //更新游戏
        } else if (cmd.equals("WXPay")) {
            WXPay(jsonObject); // 微信支付
        } else if (cmd.equals("Channel")) {
            // 返回当前渠道
            return GetPlatformChannel();
        } else if (cmd.equals("InitADSdk")) {
            InitADSdk(jsonObject.getString("channel")); // 初始化广告sdk
        } else if (cmd.equals("RegisterCall")) {
            String isOk = jsonObject.getString("isOk");
            OnEventRegister(jsonObject.getString("channel"), isOk.equals("1")); // 创角成功回调上报
        } else if (cmd.equals("PurchaseCall")) {
            // money arrives as a string and is parsed to int, so "money":"6" reports 6; a
            // non-numeric value throws NumberFormatException.
            onEventPurchase(jsonObject.getString("shopId"), jsonObject.getString("channel"), Integer.parseInt(jsonObject.getString("money"))); // 支付成功回调
        } else if (cmd.equals("isHarmonyOs")) {
            //调用判断是否为华为鸿蒙系统
            return Util.isHarmonyOs() ? "true" : "false";
        } else if (cmd.equals("requestPremission")) {
            // The order is MDID init, then the Unity "RequestPremissionCompleted" message, then
            // WeChat setup, so wxApi only exists after this command.
            Log.d(TAG, "动态申请权限请求开始");

            inst.RequestPremission();

            inst.InitWX();
        } else if (cmd.equals("SaveImage_HM")) {
            String sharePath = jsonObject.getString("path");

            Util.SaveImageToPhoto(sharePath, inst);
        } else if (cmd.equals("notchHeight")) {
            // Returned as a decimal pixel string, or "0" when the system dimension is absent.
            return String.valueOf(getStatusBarHeight());
        } else if (cmd.equals("CheckHavePermission")) {
            return inst.CheckHavePermission(jsonObject.getString("permission")); //检查权限
        } else if (cmd.equals("ReqPremission")) {
            // Codes 100 to 199 make onRequestPermissionsResult send that code and the grant result
            // back to Unity; code 1 triggers MDID init instead.
            inst.ReqPremission(jsonObject.getString("permission"),Integer.parseInt(jsonObject.getString("code"))); //申请权限
        }


        // Commands that only perform an action end here, and so does any unrecognized cmd.
        return "none"; // 返回unity信息
    }

    /**
     * 获取设备标识（android_id），并缓存到XXData.IMEI
     * @return
     */
    public String GetIMEI() {
        // A non-empty cached value is reused. An empty one falls through, so a failed lookup is
        // retried on the next call.
        if(!Objects.equals(XXData.IMEI, "")){
            return XXData.IMEI;
        }

        String deviceId = "";
        try {
            // Any exception from the lookup leaves an empty string, which is cached but still
            // counts as not yet found.
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            deviceId = "";
        }

        XXData.IMEI = deviceId;
        return deviceId;
    }

    /**
     * 获取状态栏高度
     * @return
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = 0;
        try {
            // getIdentifier returns 0 when the name is not found, which yields a height of 0
            // instead of an exception.
            resourceId = inst.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resourceId > 0 ? inst.getResources().getDimensionPixelSize(resourceId) : 0;
            Log.d(TAG, "getStatusBarHeight==========>" + statusBarHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return statusBarHeight;
    }


    //微信分享
    public static void UnityCallAndroidWXShare(int wxSceneType, byte[] imageData, byte[] thumbData) {
        Log.i(TAG, "share");
        Log.i(TAG, "当前场景：" + wxSceneType);
        Log.i(TAG, "mainTexData：" + imageData);
        // imageData carries the full image and thumbData the preview; wxSceneType is passed to
        // WeChat unchanged as req.scene.
        WXImageObject imgObj = new WXImageObject(imageData);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = thumbData;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");  //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = wxSceneType;//分享场景
        wxApi.sendReq(req);
    }

    /**
     * 构建分享请求事务
     * @param type
     * @return
     */
    private static String buildTransaction(final String type) {
        // Produces "img" followed by the millisecond clock, so two shares in the same millisecond
        // get equal ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //android 调用 unity 方法
    public static void AndroidCallUnity(String json) throws JSONException {

        // Uses the same GameObject and method as the permission callbacks, so Unity must tell
        // messages apart by content.
        UnityPlayer.UnitySendMessage("GameManager", "OnJavaCall",json);
    }

    //检查权限
    public String CheckHavePermission(String permissionName){
        // Before Android M, permissions are granted at install time, yet this returns "-1", the
        // same code used for a denied permission with rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "-1";
        }
        if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) { //判断是否关闭了权限 and 是不是第一次申请
            // Under Android's rules, rationale is false both before the first request and after
            // "don't ask again", so "0" covers both cases.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {//不是第一次权限申请
                return  "-1";
            } else {//第一次权限申请
                return  "0" ;
            }
        } else {//权限已经申请
            return "1" ;
        }
    }

    //申请权限
    public void ReqPremission(String permissionName,int requestCode){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) //6.0才用动态权限
        {
            return;
        }
        // The outcome arrives asynchronously in onRequestPermissionsResult under the same
        // requestCode.
        ActivityCompat.requestPermissions(this, new String[]{permissionName}, requestCode); //获取权限
    }

    public void RequestPremission() {
        // Requests nothing itself. It runs MDID init and tells Unity at once that the step is
        // done.
        Util.MdidSdkInit(MainActivity.inst);
        UnityPlayer.UnitySendMessage("GameManager", "OnJavaCall","RequestPremissionCompleted");
    }

    //动态获取权限,并加载了OAID
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 runs MDID init and notifies Unity whatever the grant results are. The loop only
        // logs each result.
        if (requestCode == 1) {
            Log.d(TAG, "用户同意申请返回:");

            Util.MdidSdkInit(MainActivity.inst);
            UnityPlayer.UnitySendMessage("GameManager", "OnJavaCall","RequestPremissionCompleted");

            for (int i = 0; i < permissions.length; i++) {
                // grantResults can be shorter than permissions, for example when a request is
                // cancelled, so the index is guarded.
                if(i < grantResults.length){
                    Log.d(TAG, (i + 1) + ":" + permissions[i] + "  result:" + grantResults[i]);
                }else{
                    Log.d(TAG, (i + 1) + ":" + permissions[i] + "  result: no");
                }
            }
        }else if(requestCode >= 100 && requestCode < 200){
            // For example, code 101 granted sends "RequestPremissionCompleted_101_0", and a denial
            // or a cancelled request (empty results) ends in "_-1".
            UnityPlayer.UnitySendMessage("GameManager", "OnJavaCall","RequestPremissionCompleted_" + requestCode + "_" + (grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED) );
        } else {
            // Other codes are only logged, and Unity receives no message for them.
            Log.d(TAG, "未知权限申请返回:");
            for (int i = 0; i < permissions.length; i++) {
                Log.d(TAG, (i + 1) + ":" + permissions[i]);
            }
        }

    }

    //微信支付
    private static void WXPay(JSONObject payInfo) throws JSONException {
        // Unity must send exactly these keys with this casing. The sign value is read from the
        // "signType" key.
        String orderInfo = payInfo.getString("prepayid");
        Log.i(TAG, "pay, prepayid:" + orderInfo + ", sign:" + payInfo.getString("signType"));

        PayReq payReq = new PayReq();
        payReq.appId = payInfo.getString("appId");
        payReq.partnerId = payInfo.getString("partnerid");
        payReq.prepayId = payInfo.getString("prepayid");
        payReq.packageValue = payInfo.getString("package");
        payReq.nonceStr = payInfo.getString("nonceStr");
        payReq.timeStamp = payInfo.getString("timeStamp");
        payReq.sign = payInfo.getString("signType");

        // The payment outcome is not returned here; WeChat delivers it to
        // WXPayEntryActivity.onResp.
        wxApi.sendReq(payReq);
    }

    private static void SetAPI(IWXAPI api){
        wxApi = api;
    }

    //获取当前渠道信息
    public static String GetPlatformChannel() {
        // HumeSDK.getChannel yields the sub-package channel; an empty result means the base
        // package, which reports "sq_dzz_dy".
        if(curChannel == AdChannel.ByteDance1){
            byteDance_channelId = HumeSDK.getChannel(inst);
            if("".equals(byteDance_channelId)){
                Log.d(TAG, "GetPlatformChannel: 当前为母包");
            }
            else{
                Log.d(TAG, "GetPlatformChannel: 当前为子包->" + byteDance_channelId);
            }

            return "".equals(byteDance_channelId) ? "sq_dzz_dy" : byteDance_channelId;
        }else if(curChannel == AdChannel.TX1){
            return "ml_tx1";
        }else if(curChannel == AdChannel.None){
            return "sq_guan_mine";
        }

        // Only reached when curChannel is null.
        return "";
    }

    //初始化广告sdk
    public static void InitADSdk(String channel){
        Log.d(TAG, "InitADSdk: " + channel);
        // The channel comes from Unity and is passed to the SDK as-is; byteDance_channelId is not
        // consulted.
        if(curChannel == AdChannel.ByteDance1){
            InitByteDance(channel); // 初始化抖音sdk
        }
    }

    //初始化广告sdk
    public static void InitByteDance(String channelId){
        InitConfig config = new InitConfig(byteDance_appId, channelId);
        config.setUriConfig(0);
        // Routes the SDK's internal log lines and throwables to logcat under this class's tag.
        config.setLogger((String s, Throwable throwable) -> {
            Log.d(TAG, s, throwable);
        });
        config.setEnablePlay(true);
        config.setAutoStart(true);
        AppLog.init(inst, config);
        // Logs the identifiers that AppLog holds right after init.
        Log.d(TAG,"ssid->" + AppLog.getSsid() + " did->" + AppLog.getDid() + " iid->" + AppLog.getIid());
    }

    //回调游戏常规事件示例
    public static void OnEventRegister(String channel , boolean isOk) {
        if(curChannel == AdChannel.ByteDance1){
            GameReportHelper.onEventRegister(channel, isOk);
        }
    }

    public static void onEventPurchase(String shopId , String channel,int money) {
        if(curChannel == AdChannel.ByteDance1){
            // Reports a single successful purchase of shopId with fixed type, name and currency
            // strings, and the amount as Unity gave it.
            GameReportHelper.onEventPurchase("recharge", "dem", shopId, 1, channel, "¥", true, money);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(curChannel == AdChannel.ByteDance1){
            // Paired with AppLog.onPause below, so the SDK sees each foreground period.
            AppLog.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(curChannel == AdChannel.ByteDance1){
            AppLog.onPause(this);
        }
    }
}
