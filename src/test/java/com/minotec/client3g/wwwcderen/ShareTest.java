/*
 * Tests the WeChat share flow. The page's share link opens the popup, and a button there asks the
 * page for its share data. The bridge call that carries that JSON then sends an intent to the
 * WeChat package, whose extras hold the link or the picture and the target scene. It also checks
 * what happens when WeChat is absent, and that WXEntryActivity toasts the share result, returns to
 * MainActivity and finishes.
 */
package com.minotec.client3g.wwwcderen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.PopupWindow;
import android.webkit.WebView;

import com.lidroid.xutils.http.RequestParams;
import com.minotec.client3g.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final MainActivity activity = TestSupport.start();
    private final WebView webView = TestSupport.webView(activity);

    private void installWeChat() {
        // A fake installed package with this name is all the share path needs to find WeChat; the
        // version value is used as it stands.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = 0x21020002;
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /** Opens the share popup from the page and presses one of its buttons. */
    private void share(int button) {
        // Handing the share page's address to the WebView client is what opens the popup, which is
        // then read back from the application's shadow.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8765/app_wx_share.jsp");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
    }

    private String servedImage() throws Exception {
        RequestParams params = new RequestParams();
        // Uploads the app's logo through the real upload method, so the shared image URL is one
        // the stub server actually serves.
        params.addBodyParameter("FILE0", new File("src/main/res/drawable/yjk_logo.png"));
        activity.uploadMethod(params, activity.getString(R.string.pic_upload_url));
        return TestSupport.writtenImages(activity).getString(0);
    }

    @Test
    public void linkAndPictureSharesReachWeChat() throws Exception {
        String image = servedImage();
        installWeChat();
        share(R.id.share_btn1);
        // The first step only asks the page for its share data, by loading a javascript: URL.
        assertEquals("javascript:getWxShareData_android()", shadowOf(webView).getLastLoadedUrl());
        TestSupport.callBridge(activity, "wxShare", "getWxShareData",
                "{\"url\":\"http://localhost:8765/a.jsp\",\"title\":\"Title\",\"imgUrl\":\"" + image + "\"}");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", link.getPackage());
        assertEquals(activity.getString(R.string.WXShare_APPID), link.getStringExtra("appId"));
        assertEquals("http://localhost:8765/a.jsp", link.getStringExtra("webpageUrl"));
        assertEquals("Title", link.getStringExtra("title"));
        // share_btn1 gives scene 0 here and share_btn2 gives scene 1 below.
        assertEquals(0, link.getIntExtra("scene", -1));
        // A thumbnail is built from the served image and sent with the link.
        assertTrue(link.getByteArrayExtra("thumbData").length > 0);

        share(R.id.share_btn2);
        // type 2 with only an image asks for a picture share, which is sent as imageData instead
        // of a link.
        TestSupport.callBridge(activity, "wxShare", "getWxShareData", "{\"type\":2,\"imgUrl\":\"" + image + "\"}");
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, picture.getIntExtra("scene", -1));
        assertTrue(picture.getByteArrayExtra("imageData").length > 0);
    }

    @Test
    public void withoutWeChatNothingIsSent() {
        share(R.id.share_btn1);
        // With no WeChat package the user gets a toast and the home page is loaded again.
        assertEquals("亲,您尚未下载微信客户端!", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.client_home), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void shareResultIsToastedAndLeadsBackToMain() {
        // Code 0 must produce the success toast, and any other code, here 99, the failure toast.
        for (int code : new int[] { 0, 99 }) {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent().putExtra("errCode", code)).setup().get();
            assertEquals(code == 0 ? "分享成功!" : "分享失败!", ShadowToast.getTextOfLatestToast());
            Intent main = shadowOf(entry).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // These flags bring back the existing MainActivity instead of stacking a new one.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
            assertTrue(entry.isFinishing());
        }
    }
}
