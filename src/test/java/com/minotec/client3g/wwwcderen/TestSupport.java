/*
 * Shared helpers for the Robolectric tests. start brings up the stub server at most once and
 * returns a set-up MainActivity. The other helpers act on that activity's WebView and on the main
 * looper through Robolectric shadows. Results posted to the main looper, such as the HTTP stub's
 * callbacks, run only when waitFor idles it, so tests poll with waitFor instead of reading results
 * at once.
 */
package com.minotec.client3g.wwwcderen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Starts the app the way a user does, against the stub server on the port the strings name. */
final class TestSupport {

    /**
     * Static and set before the attempt, so the server is tried once per JVM and a failed start is
     * not tried again.
     */
    private static boolean serverStarted;

    static MainActivity start() {
        if (!serverStarted) {
            serverStarted = true;
            try {
                // The relative path resolves against the working directory. Any IOException here,
                // such as the port already being taken, is swallowed, and the tests then use
                // whatever listens on 8765.
                StubServer.start(8765, new File("stubs/server/settings.properties"));
            } catch (IOException alreadyRunning) {
                // the README's server is serving
            }
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.mywebview);
    }

    /** Calls a page's JavaScript bridge method, as the page would. */
    static void callBridge(MainActivity activity, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // Every parameter is looked up as String, so only public bridge methods that take exactly
        // args.length Strings can be called.
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }

    static void networkDown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Waits for the upload's answer to reach the page and gives the URLs it holds. */
    static JSONArray writtenImages(MainActivity activity) throws Exception {
        ShadowWebView page = shadowOf(webView(activity));
        waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:writeImgs("));
        String js = page.getLastLoadedUrl();
        // For javascript:writeImgs(["u1"]) this keeps ["u1"]: the text after the first '(' without
        // the final character, which must therefore be ')'.
        return new JSONArray(js.substring(js.indexOf('(') + 1, js.length() - 1));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline with short sleeps lets work on other threads finish, which idle()
        // alone would not wait for.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
