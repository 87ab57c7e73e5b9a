/*
 * Checks the launcher's splash screen under Robolectric's paused main looper, moving the clock by
 * hand. A push token stored before launch must still be there after Home opens, Home must not
 * start before the five-second mark but must start just after it, and a back press must stop Home
 * from starting at all.
 */
package com.valbefen.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.valbefen.TestSupport;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.SplashActivity;
import com.valbefen.utils.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1: the launcher's splash keeps a stored push token and opens Home after its timer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void splashOpensHomeAfterFiveSeconds() {
        // The token is stored before the splash is built, so the last assert proves the splash
        // keeps it rather than clearing it.
        new SessionManager(RuntimeEnvironment.getApplication()).setTokenId("stored-token");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valbefen");
        // start is read before setup, so idling to start + 4900 lands 100 ms before five seconds
        // no matter how much time setup used, and the next 200 ms lands 100 ms after.
        long start = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 4900 - SystemClock.uptimeMillis()));
        assertFalse(splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(splash.get().isFinishing());
        TestSupport.started(splash.get(), HomeActivityNew.class);
        assertEquals("stored-token", new SessionManager(splash.get()).getTokenId());
    }

    @Test
    public void backDuringSplashOpensNoHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed at 2000 ms; the splash is then destroyed and the clock moved a further
        // 5000 ms, past the timer, and still no activity may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
