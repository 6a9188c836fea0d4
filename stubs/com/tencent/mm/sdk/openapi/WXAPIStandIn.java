// Stand-in for the WeChat open SDK (a share service): the IWXAPI that WXAPIFactory gives out.
// sendReq keeps the request in the static lastRequest (a test reads it) and returns true;
// nothing answers. clearLastRequest() lets a test start afresh.
package com.tencent.mm.sdk.openapi;

public final class WXAPIStandIn implements IWXAPI {
    /** The last request sent through any WXAPIStandIn, or null. */
    public static volatile BaseReq lastRequest;
    /** The app id of the last registerApp call, or null. */
    public static volatile String registeredAppId;

    /** The app id given to WXAPIFactory.createWXAPI. */
    public final String appId;

    WXAPIStandIn(String appId) {
        this.appId = appId;
    }

    public static void clearLastRequest() {
        lastRequest = null;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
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
