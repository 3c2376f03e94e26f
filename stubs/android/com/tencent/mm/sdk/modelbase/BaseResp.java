/*
 * Stand-in for the old WeChat SDK (the WeChat app itself is another program, not rebuilt here):
 * only what this app calls. See README.md.
 */
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request; errCode is one of ErrCode. */
public class BaseResp {

    /**
     * The SDK's ErrCode also has ERR_COMM (-1), ERR_SENT_FAILED (-3) and ERR_UNSUPPORT (-5).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
