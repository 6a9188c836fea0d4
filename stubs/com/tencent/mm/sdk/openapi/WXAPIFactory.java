// Stand-in for the WeChat open SDK (a share service): makes the IWXAPI (a WXAPIStandIn).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * Ignores appId and checkSignature, unlike the real factory.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPIStandIn();
    }
}
