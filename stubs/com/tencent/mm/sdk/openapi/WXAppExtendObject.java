// Stand-in for the WeChat open SDK (a share service): shared app data (a file and extra info).
package com.tencent.mm.sdk.openapi;

public final class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String filePath;
    public String extInfo;
}
