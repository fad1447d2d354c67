/*
 * Drives ExampleActivity through one whole ad cycle under Robolectric, with an AdServer running in
 * the same process at AppKeyHelper's server URL. The test grants the network permissions, taps
 * Show before any load and then Load, and waits for the "cached" line. It taps Show again, starts
 * the ad screen the SDK asked for, clicks its content and tears the screen down. It then waits
 * until the server holds both a CLICK and an IMPRESSION event, and prints the app's text and every
 * server event.
 */
package com.bribetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.bribetra.sdk.util.AppKeyHelper;

import adserver.AdServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example app under Robolectric, the Android host here, with the stand-in ad server in
 * this process: the host's part (start the app, grant its permissions, run the main looper) and
 * the user's taps, then prints what the app and the server heard. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Without these permissions, requestNetworkOrder makes no request and only records the
        // error as lastError.
        shadowOf(application).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        final ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AdServer server = new AdServer(AppKeyHelper.getServerUrl());
        try {
            // Tapping Show before Load runs the show path with nothing requested; any AdException
            // it throws lands in the text as a "show failed" line.
            app.showButton.performClick();
            app.loadButton.performClick();
            // The order request runs on its own thread and the callbacks go through the main
            // looper, so the test keeps draining the looper until the "cached" line appears.
            this.runUntil(() -> app.eventsView.getText().toString().contains("cached"));

            app.showButton.performClick();
            Intent adScreen = shadowOf(application).getNextStartedActivity();
            // Robolectric only records the Intent that show started. The test builds that activity
            // class from the Intent, runs it to the resumed state, and clicks the first child of
            // its content view.
            ActivityController<? extends Activity> ad = Robolectric.buildActivity(
                    Class.forName(adScreen.getComponent().getClassName()).asSubclass(Activity.class), adScreen).setup();
            ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
            ad.pause().stop().destroy();
            // Polls until the server holds at least one CLICK and one IMPRESSION event, or until
            // runUntil's time runs out.
            this.runUntil(() -> server.events("CLICK").size() > 0 && server.events("IMPRESSION").size() > 0);

            System.out.println("== The app heard:");
            System.out.print(app.eventsView.getText());
            System.out.println("== The ad server received:");
            // Holds the server's lock while iterating its events list.
            synchronized (server) {
                for (Object event : server.events) {
                    System.out.println(event);
                }
            }
        } finally {
            // Stopping the server in finally releases it even when a click, a class lookup or a
            // wait throws.
            server.stop();
        }
    }

    /**
     * Runs the main looper until the condition holds, 10 s at most.
     */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop always idles the looper and sleeps 20 ms at least once, even if the condition
        // already holds. The idle after the loop runs any tasks posted by whatever made the
        // condition true. At the deadline the method simply returns, so a timeout shows only in
        // what is printed afterwards.
        long end = System.currentTimeMillis() + 10000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
