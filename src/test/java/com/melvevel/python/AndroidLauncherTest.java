/*
 * Builds the real AndroidLauncher activity before each test and tears it down afterwards, then
 * checks what it sets up. That covers the Google billing purchase manager, a GL surface view as
 * the first view, readable lesson assets, interstitial loading and showing, the network check and
 * a rating prompt on the third start. The ad checks read the launcher's private static
 * adController by reflection. They call the launcher's platform methods from another thread, then
 * idle the main looper so that work posted to the UI thread has run before the asserts.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.mopub.mobileads.MoPubInterstitial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** Starts the real launcher in Robolectric, the host that stands in for Android here. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;

    @Before
    public void start() {
        // setup() runs the activity through its start-up lifecycle until it is resumed and
        // visible, so each test sees a fully started launcher.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
    }

    @After
    public void stop() {
        // Some tests destroy the activity themselves, so teardown runs only on an activity that is
        // not destroyed yet.
        if (!launcher.isDestroyed()) controller.pause().stop().destroy();
    }

    private MoPubInterstitial interstitial() throws Exception {
        // The field is static, as get(null) shows, so it is read without an instance and its
        // interstitial can be inspected across activity lifecycles.
        Field field = AndroidLauncher.class.getDeclaredField("adController");
        field.setAccessible(true);
        return ((InterstitialAds) field.get(null)).interstitial;
    }

    /** The game calls the platform from its own render thread, not from Android's UI thread. */
    private <T> T fromGameThread(Callable<T> call) throws Exception {
        // A new single-thread executor runs the call off the main thread, and get() waits for it,
        // rethrowing any failure wrapped in an ExecutionException. Idling the main looper then
        // runs whatever the call posted to the UI thread, such as an ad load or show, before the
        // caller asserts.
        T result = Executors.newSingleThreadExecutor().submit(call).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void startBuildsGameViewAndBillingAndStopDestroysInterstitial() throws Exception {
        assertTrue(MainGame.purchaseManager instanceof PurchaseManagerGoogleBilling);
        ViewGroup content = launcher.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof GLSurfaceView);
        assertTrue(Gdx.files.internal("text/lessons.xml").readString().contains("Welcome to Python"));

        // This first isAdReady call starts the load that makes the interstitial ready below.
        fromGameThread(launcher::isAdReady);
        assertTrue(interstitial().isReady());
        // Destroying the activity has to tear down the interstitial, which then reads as not
        // ready.
        controller.pause().stop().destroy();
        assertFalse(interstitial().isReady());
    }

    @Test
    public void isAdReadyRequestsAnAdAndReportsTheEarlierCheck() throws Exception {
        assertFalse(interstitial().isReady());
        // The first call answers false even though it starts a load. The second call sees the
        // loaded ad, so each answer reflects the state from before its own request.
        assertFalse(fromGameThread(launcher::isAdReady));
        assertTrue(interstitial().isReady());
        assertTrue(fromGameThread(launcher::isAdReady));
    }

    @Test
    public void showAdShowsTheInterstitialOnlyOnceReportedReady() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // showAd is observed only through what it prints, so standard output is captured here and
        // put back in finally, even when an assert fails.
        System.setOut(new PrintStream(printed, true));
        try {
            // With no ad reported ready yet, the first showAd plays nothing. The second finds the
            // ad loaded and plays it.
            fromGameThread(() -> { launcher.showAd(); return null; });
            assertFalse(printed.toString().contains("MOPUB AD PLAYING"));
            fromGameThread(() -> { launcher.showAd(); return null; });
            assertTrue(printed.toString().contains("MOPUB AD PLAYING"));
        } finally {
            System.setOut(console);
        }
        // The dismissal loads the next ad.
        assertTrue(interstitial().isReady());
    }

    @Test
    public void isOnlineFollowsTheActiveNetwork() {
        assertTrue(launcher.isOnline());
        ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the launcher must report that it is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(launcher.isOnline());
    }

    @Test
    public void theThirdStartAsksForARating() {
        // setup() in start() counted as the first start. The loop destroys and rebuilds the
        // activity for starts two and three, so the start count has to survive across activity
        // instances for the third one to show the dialog.
        for (int start = 2; start <= 3; start++) {
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
            launcher = controller.get();
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
    }
}
