// Stand-in for the WeChat open SDK (a share service): WeChat's answer to a request, with its
// error codes. The stand-in never answers, so only a test makes these.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
