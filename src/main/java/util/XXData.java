package util;

import com.zalmera.ql.MainActivity;

/**
 * Values shared by the bridge's activities.
 */
public class XXData {

    // 设备OAID，MDID SDK回报前为空
    public static String OAID = "";
    // GetIMEI的缓存（android_id），为空时重新获取
    public static String IMEI = "";
    // 微信AppId
    public static String wxAppId = MainActivity.tx_id;
}
