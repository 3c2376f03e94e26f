/*
 * Drives MainActivity's startup and page handling in the test runner. Each test starts from a
 * fresh activity, and welcome captures the first activity that MainActivity started for a result.
 * The tests cover the home page load, the user agent and bridges, and the welcome and
 * network-check result codes with the network up and down. They also cover the reload after the
 * network returns, link routing, the injected script, the loading dialog, the dial and SMS
 * bridges, and the back key. Last come the file chooser, full-screen video, geolocation and
 * storage quotas.
 */
package com.minotec.client3g.wwwcderen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minotec.client3g.CheckNetworkActivity;
import com.minotec.client3g.WelcomeActivity;
import com.minotec.client3g.util.DataApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final MainActivity activity = TestSupport.start();
    private final WebView webView = TestSupport.webView(activity);
    /**
     * Read in the field initializer, right after start, so it is the request MainActivity made
     * during its own startup.
     */
    private final ShadowActivity.IntentForResult welcome = shadowOf(activity).getNextStartedActivityForResult();

    @Test
    public void startLoadsHomeRegistersBridgesAndOpensWelcome() {
        assertEquals(activity.getString(R.string.client_home), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().contains("Mobile Safari Webclient"));
        // Pages call these four objects by name from JavaScript, so each must be registered.
        for (String name : new String[] { "tel", "sms", "receivePush", "wxShare" }) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
        assertEquals(WelcomeActivity.class.getName(), welcome.intent.getComponent().getClassName());
        // Request code 0 is how the welcome result is told apart from other results.
        assertEquals(0, welcome.requestCode);
    }

    @Test
    public void welcomeAndCheckNetworkAnswerTheNetworkState() {
        // The network starts up in the test runner, so the first pair are the codes for network
        // up; networkDown switches both to 1.
        assertEquals(0, welcomeResult());
        assertEquals(2, checkNetworkResult());
        TestSupport.networkDown();
        assertEquals(1, welcomeResult());
        assertEquals(1, checkNetworkResult());
    }

    private int welcomeResult() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Moves the clock past the two-second delay so the welcome screen has set its result and
        // called finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getResultCode();
    }

    private int checkNetworkResult() {
        Activity check = Robolectric.buildActivity(CheckNetworkActivity.class).setup().get();
        // The click handler checks the network at once, so the result is already set when the
        // click returns.
        check.findViewById(R.id.check_network).performClick();
        assertTrue(check.isFinishing());
        return shadowOf(check).getResultCode();
    }

    @Test
    public void noNetworkShowsCheckNetworkAndItsReturnReloads() {
        // Result 1 from the welcome screen means no network, and the check screen must open next.
        shadowOf(activity).receiveResult(welcome.intent, 1, null);
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckNetworkActivity.class.getName(), check.intent.getComponent().getClassName());
        // The page start records the page; loading about:blank afterward lets the assertion tell a
        // reload from the earlier load.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://localhost:8765/news.jsp", null);
        webView.loadUrl("about:blank");
        // Result 2 means the network is back, so the recorded page loads again and the visit
        // counter reaches 1.
        shadowOf(activity).receiveResult(check.intent, 2, null);
        assertEquals("http://localhost:8765/news.jsp", shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, ((DataApplication) activity.getApplication()).getVisitTimes());
    }

    @Test
    public void pageNavigation() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A newtab: link on the same host loads in place, and the call reports it as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "newtab:http://localhost:8765/a.jsp"));
        assertEquals("http://localhost:8765/a.jsp", shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "http://localhost:8765/bbs/index.jsp");
        assertEquals("http://localhost:8765/bbs/index.jsp", shadowOf(webView).getLastLoadedUrl());
        // Entering the bbs section turns on zoom support.
        assertTrue(webView.getSettings().supportZoom());
        // A newtab: link to another host leaves the WebView as it was and opens an ACTION_VIEW
        // intent for the browser instead.
        client.shouldOverrideUrlLoading(webView, "newtab:http://example.com/a.jsp");
        assertEquals("http://localhost:8765/bbs/index.jsp", shadowOf(webView).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/a.jsp", browser.getDataString());

        client.onPageStarted(webView, "http://localhost:8765/b.jsp", null);
        client.onPageFinished(webView, "http://localhost:8765/b.jsp");
        // Finishing a page injects a script by loading a javascript: URL.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:var aArr"));
        client.onPageStarted(webView, "http://localhost:8765/c.jsp", null);
        // Starting a page shows a loading dialog, and finishing the page hides it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(webView, "http://localhost:8765/c.jsp");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.networkDown();
        // With the network down, following any link opens the check screen instead of loading the
        // page.
        client.shouldOverrideUrlLoading(webView, "http://localhost:8765/d.jsp");
        assertEquals(CheckNetworkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialAndSmsBridges() throws Exception {
        TestSupport.callBridge(activity, "tel", "clickOnAndroid", "10086");
        TestSupport.callBridge(activity, "sms", "clickOnAndroid", "10010");
        // The idle runs any work the bridge calls posted to the main thread before the started
        // intents are read.
        ShadowLooper.idleMainLooper();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:10010", sms.getDataString());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void backKeyGoesBackThenWarnsThenLeaves() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(webView).setCanGoBack(true);
        // The first press goes back in the page history; once there is none, the next press only
        // warns and the one after that kills the process.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void fileChooserHandsThePickedFileBack() throws Exception {
        // Seeded with Uri.EMPTY so that a null written on cancel can be told apart from no call at
        // all.
        final Uri[] picked = { Uri.EMPTY, Uri.EMPTY };
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        Uri file = Uri.parse("content://media/external/images/1");
        chrome.openFileChooser(uri -> picked[0] = uri, "image/*", "");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // An OK result passes the picked file's Uri to the waiting callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0]);
        chrome.openFileChooser(uri -> picked[1] = uri, "image/*", "");
        // A cancel answers the second callback with null; the same chooser intent serves as the
        // result target.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[1]);
        // The pause gives any background work the cancel might have started time to run, and still
        // no token may be stored.
        Thread.sleep(500);
        assertFalse("a cancel ran the welcome checks", activity.getSharedPreferences("yjk_data", 0).contains("token"));
    }

    @Test
    public void fullScreenVideoGeolocationAndQuotas() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View container = activity.findViewById(R.id.fullscreen_content);
        View video = new View(activity);
        final boolean[] hidden = { false };
        // The custom view takes the WebView's place in the full-screen container, and hiding it
        // puts the WebView back and calls the callback.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(container, video.getParent());
        assertNull(webView.getParent());
        chrome.onHideCustomView();
        assertSame(container, webView.getParent());
        assertNull(video.getParent());
        assertTrue(hidden[0]);

        final boolean[] allowed = { false };
        // Geolocation is granted to the origin that asks.
        chrome.onGeolocationPermissionsShowPrompt("http://localhost", (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
        final long[] quota = { 0, 0 };
        chrome.onExceededDatabaseQuota("u", "db", 1, 5, 10, q -> quota[0] = q);
        chrome.onReachedMaxAppCacheSize(7, 1, q -> quota[1] = q);
        // Expected updates are 10 for the database, with an estimated size of 5 and a total quota
        // of 10, and 14, twice the required 7, for the app cache.
        assertArrayEquals(new long[] { 10, 14 }, quota);
    }
}
