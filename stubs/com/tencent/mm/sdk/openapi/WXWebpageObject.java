// Stand-in for the WeChat open SDK (a share service): a shared web page link.
package com.tencent.mm.sdk.openapi;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
