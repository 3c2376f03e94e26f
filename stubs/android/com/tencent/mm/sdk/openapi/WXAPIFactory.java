/*
 * Stand-in for the old WeChat SDK (the WeChat app itself is another program, not rebuilt here):
 * only what this app calls. See README.md.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Talks to the WeChat app (package com.tencent.mm) through Intents: a request goes out as an
 * Intent to that package with the message's fields as extras; WeChat's answer comes back as an
 * Intent with the extra "errCode".
 */
public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND = "com.tencent.mm.action.SEND";

    /**
     * checkSignature is ignored here; in the SDK, true makes it check WeChat's signature before
     * talking to it.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return isWXAppInstalled();
            }

            // Only answers are handled here and onReq is never called; the SDK also passes
            // WeChat's requests to onReq.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                handler.onResp(resp);
                return true;
            }

            public boolean isWXAppInstalled() {
                return getWXAppSupportAPI() > 0;
            }

            public int getWXAppSupportAPI() {
                try {
                    return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            public boolean sendReq(BaseReq baseReq) {
                // Only a SendMessageToWX.Req is taken here; the SDK's sendReq also takes its other
                // request types.
                SendMessageToWX.Req req = (SendMessageToWX.Req) baseReq;
                Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", registeredAppId)
                        .putExtra("transaction", req.transaction)
                        .putExtra("scene", req.scene)
                        .putExtra("title", req.message.title)
                        .putExtra("description", req.message.description)
                        .putExtra("thumbData", req.message.thumbData);
                if (req.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("webpageUrl", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                } else if (req.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra("imageData", ((WXImageObject) req.message.mediaObject).imageData);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
