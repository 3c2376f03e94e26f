/*
 * Walks the startup path once. It resolves the launcher intent to its activity class and builds
 * it, prints the first URL loaded, and starts the activity the main screen opened next. It then
 * advances the main looper two seconds so that screen sets its result, and hands the result back
 * to the main screen. Last, it waits for an alert dialog and prints both preference files and
 * whether the dialog appeared.
 */
package com.minotec.client3g.wwwcderen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command, not a test: starts the launcher activity as a user does, against
 * the stub server already running, plays the screen it starts and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private static Activity start(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // setup runs the create, start and resume steps, as a real launch does.
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        System.out.println("started " + type.getName());
        return activity;
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        System.out.println("loading " + shadowOf(TestSupport.webView(main)).getLastLoadedUrl());
        Intent welcome = shadowOf(main).getNextStartedActivity();
        Activity screen = start(welcome);
        // Two seconds covers the welcome screen's delayed check, so its result is set before it is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(main).receiveResult(welcome, shadowOf(screen).getResultCode(), null);
        // Each pass drains posted main-thread work and sleeps so other threads can post theirs;
        // 100 passes of 50 ms cap the wait near five seconds.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        System.out.println("settings: " + main.getSharedPreferences("settings", 0).getAll()
                + ", push: " + main.getSharedPreferences("yjk_data", 0).getAll()
                + ", update dialog: " + (ShadowAlertDialog.getLatestAlertDialog() != null));
    }
}
