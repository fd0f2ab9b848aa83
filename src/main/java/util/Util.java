/*
 * Static helpers that each answer one device query or perform one device action: battery level, an
 * APK download queued with the system DownloadManager, a reflective HarmonyOS check, copying an
 * image file into the MediaStore image collection, and MDID SDK start-up. Their only shared state
 * is XXData.OAID, which MdidSdkInit fills from the SDK's callback.
 */
package util;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Device helpers for the commands that MainActivity.UnityCallAndroid serves.
 */
public class Util {

    public static String TAG = "XX_Util_Log:";

    //电池电量百分比
    public static String GetBatteryPercentage(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The capacity property is the charge as a whole percentage, so a battery at 57% returns
        // "57".
        return String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }

    //下载更新apk，下载通知栏可见
    public static void downloadAPK(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is named after the app's package, for example Download/com.zalmera.ql.apk.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, context.getPackageName() + ".apk");
        // enqueue returns the download's id at once; the transfer runs in the system service, and
        // nothing here installs the file.
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Log.d(TAG, "downloadAPK: " + url + " id->" + id);
    }

    //是否为华为鸿蒙系统
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // String.valueOf turns a null brand into "null", so only a brand equal to "harmony",
            // ignoring case, gives true.
            return "harmony".equalsIgnoreCase(String.valueOf(buildEx.getMethod("getOsBrand").invoke(buildEx)));
        } catch (Throwable e) {
            // Any Throwable, including ClassNotFoundException where the class is absent, gives
            // false.
            return false;
        }
    }

    //保存图片到相册
    public static void SaveImageToPhoto(String path, Context context) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The type is guessed from the file extension alone; an unknown extension gives null.
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            Log.d(TAG, "SaveImageToPhoto: " + path + " -> " + uri);
        } catch (IOException e) {
            Log.e(TAG, "SaveImageToPhoto: " + path, e);
        }
    }

    //初始化MDID SDK，获取OAID
    public static void MdidSdkInit(Context context) {
        MdidSdkHelper.InitSdk(context, true, (isSupport, supplier) -> {
            Log.d(TAG, "MdidSdkInit: isSupport->" + isSupport);
            // When the device does not support OAID, XXData.OAID keeps its previous value.
            if (isSupport) {
                XXData.OAID = supplier.getOAID();
            }
        });
    }
}
