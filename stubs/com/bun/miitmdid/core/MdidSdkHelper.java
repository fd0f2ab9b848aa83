// Stand-in for the MSA MDID SDK, the device's OAID service: a device that supports OAID,
// with an identifier made once per run.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String OAID = UUID.randomUUID().toString();

    public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, () -> OAID);
    }
}
