/*
 * Base class for the Robolectric tests of the interstitial flow. Before each test it clears the
 * SDK's singletons and network services by reflection, resets the ad classes' static load
 * switches, grants permissions, hands a fresh activity to ContextHolder and installs a listener
 * that appends to heard. It then starts AdServer at the manifest's server URL. Tests drive the SDK
 * with requestAndAwait, openAdScreen and tap, and wait with runUntil or awaitEvents.
 */
package com.bribetra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.bribetra.sdk.core.ConfigManager;
import com.bribetra.sdk.core.InterstitialEventDispatcher;
import com.bribetra.sdk.core.manager.InterstitialMediationManager;
import com.bribetra.sdk.core.manager.NetworkRegistry;
import com.bribetra.sdk.mediation.MediationNetwork;
import com.bribetra.sdk.mediation.NetworkType;
import com.bribetra.sdk.util.AppKeyHelper;
import com.bribetra.sdk.util.ContextHolder;
import com.bribetra.sdk.util.ReportTracker;
import com.bribetra.sdk.util.capping.ImpressionCounter;
import com.facebook.ads.InterstitialAd;
import com.inmobi.ads.InMobiInterstitial;

import adserver.AdServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts each test as an app would use the SDK: a fresh SDK (its singletons outlive a test under
 * Robolectric), the example app's manifest with its permissions granted, an activity handed to
 * ContextHolder, a listener that records what the app hears, and the stand-in ad server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {

    protected Application application;
    protected Activity activity;
    protected AdServer server;
    protected final List<String> heard = new ArrayList<String>();

    @Before
    public final void startSdk() throws Exception {
        // Nulling each instance field makes the next getInstance build a new object, so no state
        // leaks in from a previous test. ConfigManager also keeps its config in a static field of
        // its own.
        setStatic(InterstitialMediationManager.class, "instance", null);
        setStatic(ConfigManager.class, "instance", null);
        setStatic(ConfigManager.class, "config", null);
        setStatic(ImpressionCounter.class, "instance", null);
        setStatic(ReportTracker.class, "instance", null);
        setStatic(InterstitialEventDispatcher.class, "instance", null);
        setStatic(NetworkRegistry.class, "instance", null);
        // Each network type's network keeps a private service field, which is cleared the same
        // way.
        Field service = MediationNetwork.class.getDeclaredField("service");
        service.setAccessible(true);
        for (NetworkType networkType : NetworkType.values()) {
            service.set(networkType.network, null);
        }
        // Every test starts with loads that answer and carry no load error; a test changes these
        // switches to make a network fail or stay silent.
        InterstitialAd.loadError = null;
        InterstitialAd.answersLoads = true;
        InMobiInterstitial.loadError = null;
        InMobiInterstitial.answersLoads = true;

        this.application = RuntimeEnvironment.getApplication();
        // NetworkUtils cannot read the active network without ACCESS_NETWORK_STATE.
        shadowOf(this.application).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        this.activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before the server is built, because getServerUrl reads the manifest through
        // ContextHolder's context. It must also come before any SDK singleton loads its files.
        ContextHolder.setActivity(this.activity);
        // Each callback appends one word, so a test can check the order in which the app heard
        // events, such as cached then shown.
        InterstitialEventDispatcher.getInstance().listener = new BribeTraInterstitialEventListener() {
            public void onAdCached() {
                SdkHarness.this.heard.add("cached");
            }

            public void onAdShown() {
                SdkHarness.this.heard.add("shown");
            }

            public void onAdClicked() {
                SdkHarness.this.heard.add("clicked");
            }

            public void onAdHidden() {
                SdkHarness.this.heard.add("hidden");
            }

            public void onError(String error) {
                SdkHarness.this.heard.add("error " + error);
            }
        };
        // The server listens at the same URL the SDK posts to, so the events that AdServerClient
        // sends arrive here.
        this.server = new AdServer(AppKeyHelper.getServerUrl());
    }

    @After
    public final void stopServer() {
        this.server.stop();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works only for static fields, and setAccessible lets private ones be
        // written.
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock moving on 200 ms a turn, until the condition holds (10 s at
     * most).
     */
    protected final void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is real time, so the loop makes about 500 turns at most, each moving the
        // looper clock 200 ms. It returns quietly on timeout, so the test's own assertions must
        // catch a condition that never held.
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200L));
            // The real sleep gives the event executor and other background threads time to run
            // between looper turns.
            Thread.sleep(20L);
        }
    }

    /**
     * requestAd(), then waits until the app hears of it (count times in all).
     */
    protected final InterstitialMediationManager requestAndAwait(final String event, final int count) throws InterruptedException {
        InterstitialMediationManager manager = InterstitialMediationManager.getInstance();
        manager.requestAd();
        // Counts everything heard since the test began, so waiting for a second cached ad needs
        // count 2.
        this.runUntil(() -> this.heard.stream().filter(event::equals).count() >= count);
        return manager;
    }

    /**
     * Opens the ad screen that show() started, as Android would.
     */
    protected final ActivityController<? extends Activity> openAdScreen() throws ClassNotFoundException {
        // Robolectric records the Intent instead of starting the activity. show() must have run
        // first, or this is null.
        Intent intent = shadowOf(this.application).getNextStartedActivity();
        // setup runs create, start and resume with the recorded intent, as a real launch would.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /**
     * Clicks the first child of the content view, which is the view the ad screen set as its
     * content, and so runs that view's click listener.
     */
    protected static void tap(Activity adScreen) {
        ((ViewGroup) adScreen.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    /**
     * Waits until the server has received that many events of that name.
     */
    protected final void awaitEvents(final String event, final int count) throws InterruptedException {
        // Posts go out on the SDK's executor thread, so their arrival must be waited for rather
        // than checked once.
        this.runUntil(() -> this.server.events(event).size() >= count);
    }
}
