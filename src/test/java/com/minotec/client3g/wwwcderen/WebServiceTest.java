/*
 * Robolectric tests of the app's web-service calls against the stub server. They cover member
 * settings saved by checkIsMember, and an update that is found, downloaded and handed to the
 * installer. They also cover the cases where no update is found or the service cannot be reached.
 * The stub answers according to the domain the app sends, so tests switch it with setDomain.
 */
package com.minotec.client3g.wwwcderen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.minotec.client3g.setting.UpdateApp;
import com.minotec.client3g.util.DataApplication;
import com.minotec.client3g.webservices.WebServicesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private final MainActivity activity = TestSupport.start();
    private final DataApplication app = (DataApplication) activity.getApplication();

    @Test
    public void memberConfigComesFromTheWebService() throws Exception {
        activity.checkIsMember();
        // The value is waited for, not read at once; -1 is what the read gives while the key is
        // still unset.
        TestSupport.waitFor(() -> app.getPrefs().getInt("has_member", -1) == 1);
        assertEquals("#1e88e5", app.getPrefs().getString("theme_app_color", null));

        // Credentials are seeded first, so the empty strings asserted below show that a has_member
        // of 0 clears them.
        app.getEditor().putString("member_account", "alice").putString("member_password", "pw").commit();
        app.setDomain("nomember.cderen.com");
        activity.checkIsMember();
        TestSupport.waitFor(() -> app.getPrefs().getInt("has_member", -1) == 0);
        assertEquals("", app.getPrefs().getString("member_account", null));
        assertEquals("", app.getPrefs().getString("member_password", null));
    }

    @Test
    public void newerVersionIsDownloadedAndOpenedInTheInstaller() throws Exception {
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        // Answering the first started activity, with result code 0 and no data, is the step after
        // which the update notice is expected.
        shadowOf(activity).receiveResult(welcome, 0, null);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_info), shadowOf(notice).getMessage());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the head of the started-activity queue is peeked, so the wait ends when the next
        // started activity is an ACTION_VIEW.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(activity).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the installer intent points at must match stubs/server/app.apk byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/app.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void sameVersionOrNoAnswerMeansNoUpdate() {
        app.setDomain("nomember.cderen.com");
        assertFalse(new UpdateApp(activity).checkUpdate());
        // With the service on port 1 no call succeeds: executeMethod gives null and checkUpdate
        // gives false.
        WebServicesUtils.setServiceUrl("http://localhost:1/ws/");
        assertNull(WebServicesUtils.executeMethod("getAppConfig", new LinkedHashMap<String, Object>()));
        assertFalse(new UpdateApp(activity).checkUpdate());
        // A tag missing from the XML gives an empty string, not null.
        assertEquals("", WebServicesUtils.getXmlStringValue("<a>1</a>", "b"));
    }
}
