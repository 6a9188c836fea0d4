// Stand-in for the WeChat open SDK (a share service): the IWXAPI that WXAPIFactory gives out.
// sendReq keeps the request in the static lastRequest (a test reads it) and returns true;
// nothing answers. clearLastRequest() lets a test start afresh.
package com.tencent.mm.sdk.openapi;

public final class WXAPIStandIn implements IWXAPI {
    /** The last request sent through any WXAPIStandIn, or null. */
    public static volatile BaseReq lastRequest;
    WXAPIStandIn() {
    }

    public static void clearLastRequest() {
        lastRequest = null;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        lastRequest = req;
        return true;
    }
}
