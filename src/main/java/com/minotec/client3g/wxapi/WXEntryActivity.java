/*
 * Receives the result of a Tencent SDK share. onCreate builds the API handle from the app id
 * string resource and passes it the launching intent, so the outcome arrives in onResp. onResp
 * turns the error code into a long toast. The activity then returns to the main screen and
 * finishes.
 */
package com.minotec.client3g.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.minotec.client3g.wwwcderen.MainActivity;
import com.minotec.client3g.wwwcderen.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set only in onCreate. It is null before then.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         api =
         WXAPIFactory.createWXAPI(this,
         getString(R.string.WXShare_APPID), false);
         api.handleIntent(getIntent(), this);// 分享的响应通知，它会回调到onResp方法
        // Whatever the share result, the user lands back on the main screen already open (a new
        // one only when there is none), and this entry closes.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    /**
     * Requests sent from the other app are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every switch path assigns this, so the empty start value is never shown.
        String respString = "";
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            respString = "分享成功!";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            respString = "分享已取消";
            break;
        // Auth denied and any code not listed, such as an unknown one, share the failure text.
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        default:
            respString = "分享失败!";
            break;
        }
        Toast.makeText(this, respString,Toast.LENGTH_LONG).show();
    }
}
