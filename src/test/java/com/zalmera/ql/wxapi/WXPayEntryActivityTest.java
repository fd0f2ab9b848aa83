/*
 * Checks how WXPayEntryActivity reacts to a WeChat pay result: payResult builds a PayResp, sends
 * it with the WeChat SDK's MMessageActV2 as WeChat would, takes the intent Robolectric records and
 * starts the activity with it. A success must show the 微信支付成功 toast and finish, and a user cancel
 * must finish without any toast.
 */
package com.zalmera.ql.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    // Plays WeChat: sends a pay result to this app's WXPayEntryActivity and starts it with that intent.
    static WXPayEntryActivity payResult(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx27";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The same token is also put in the started intent's wx_token_key extra before the
        // activity is built.
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=YOUR_TX_APP_ID";
        MMessageActV2.send(app, args);
        // send starts an activity; Robolectric records that intent instead of launching it, so it
        // is picked up here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    @Test
    public void successfulPayToastsAndFinishes() {
        WXPayEntryActivity activity = payResult(BaseResp.ErrCode.ERR_OK);
        assertEquals("微信支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPayFinishesWithoutToast() {
        WXPayEntryActivity activity = payResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        // No toast at all is expected for a cancel, not just a different text.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.isFinishing());
    }
}
