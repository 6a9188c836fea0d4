// Stand-in for the WeChat open SDK (a share service): a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    /** The caller's id for this request. */
    public String transaction;
}
