/*
 * Receives WeChat's payment callbacks. WeChat launches this activity with an intent, and onCreate
 * or onNewIntent passes it to an IWXAPI, which calls back onReq or onResp. onResp shows a toast
 * only on payment success and closes the activity for every response.
 */
package com.zalmera.ql.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import util.XXData;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created per activity with XXData.wxAppId, the same id MainActivity.InitWX registers.
     */
    private IWXAPI api;
    public static WXPayEntryActivity instance;
    public String TAG = "XX_WX_Log 11111111111:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        api = WXAPIFactory.createWXAPI(this, XXData.wxAppId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

        Log.d(TAG, req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp() 1111");
        Log.d(TAG, "onResp() 1111" + "baseResp.errCode:" + resp.errCode);

        // Responses of other types skip the switch and go straight to the final finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { //判断错误码
            PayResp payResp = (PayResp) resp;
            // 错误码分支依次向下贯穿，最终都会记录default日志
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Log.d(TAG, "onResp() ERR_OK" + payResp.extData);
                    Toast.makeText(this, "微信支付成功", Toast.LENGTH_SHORT).show();
                    // Success finishes and returns early, so the failure path's finish below is
                    // not reached.
                    finish();
                    return;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d(TAG, "onResp() ERR_USER_CANCEL" + payResp.extData);
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d(TAG, "onResp() ERR_AUTH_DENIED" + payResp.extData);
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    Log.d(TAG, "onResp() ERR_UNSUPPORT" + payResp.extData);
                default:
                    Log.d(TAG, "onResp() " + "deault" + payResp.extData);
            }
        }

        // Reached by every failure code and every non-payment response.
        finish();
    }
}
