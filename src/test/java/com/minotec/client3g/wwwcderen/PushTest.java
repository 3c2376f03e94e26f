/*
 * Tests the push path against the stub server. Messages are queued through the server's push
 * method. A login through the receivePush bridge stores the account, the password and a token and
 * starts the fetch, after which each message shows once with the app's icon. A second test turns
 * the push setting off and expects no token to be stored.
 */
package com.minotec.client3g.wwwcderen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.minotec.client3g.notification.ServiceTool;
import com.minotec.client3g.util.DataApplication;
import com.minotec.client3g.webservices.WebServicesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Each test gets a freshly started MainActivity on a new application from the test runner.
     */
    private final MainActivity activity = TestSupport.start();
    private final DataApplication app = (DataApplication) activity.getApplication();
    private final ShadowNotificationManager notifications = shadowOf(
            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Queues a message the way the site's staff do. */
    private static void push(String title) {
        LinkedHashMap<String, Object> form = new LinkedHashMap<String, Object>();
        form.put("systemCode", "cderen");
        form.put("title", title);
        form.put("content", "content of " + title);
        // push is called at the server root while the app's own calls use a different base, so the
        // base is switched for this one call and then restored.
        WebServicesUtils.setServiceUrl("http://localhost:8765/");
        assertNotNull(WebServicesUtils.executeMethod("push", form));
        WebServicesUtils.setServiceUrl("http://localhost:8765/ws/");
    }

    private List<String> titles() {
        // Reads the title of every notification posted so far from its extras.
        return notifications.getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toList());
    }

    @Test
    public void loginShowsEachQueuedMessageOnce() throws Exception {
        // nanoTime makes the titles unique, so messages left queued by earlier runs cannot satisfy
        // the wait.
        String title = "news " + System.nanoTime();
        push(title + " 1");
        push(title + " 2");
        TestSupport.callBridge(activity, "receivePush", "receivePushInfoFront", "alice", "secret");
        TestSupport.waitFor(() -> titles().contains(title + " 1") && titles().contains(title + " 2"));
        assertEquals("alice", app.getPrefs().getString("member_account", null));
        assertEquals("secret", app.getPrefs().getString("member_password", null));
        // After login the push preferences hold a 32-character token.
        assertEquals(32, activity.getSharedPreferences("yjk_data", 0).getString("token", "").length());
        for (Notification n : notifications.getAllNotifications()) {
            assertEquals(R.drawable.yjk_logo, n.getSmallIcon().getResId());
        }
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Running the fetch again on this thread with the tray cleared must post nothing, because
        // both ids are already in the application's received list.
        new ServiceTool(activity).run();
        assertEquals(0, notifications.size());
    }

    @Test
    public void pushSettingOffFetchesNothing() throws Exception {
        // Committed before the login so that the bridge sees the push setting as off.
        app.getEditor().putInt("receive_push_info", 0).commit();
        TestSupport.callBridge(activity, "receivePush", "receivePushInfoFront", "bob", "pw");
        TestSupport.waitFor(() -> "bob".equals(app.getPrefs().getString("member_account", null)));
        // With push off no token is stored, so only the empty default comes back.
        assertEquals("", activity.getSharedPreferences("yjk_data", 0).getString("token", ""));
    }
}
