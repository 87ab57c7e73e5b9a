/*
 * Checks the device-token flow: SplashActivity copies the token held by firebase-iid into
 * SessionManager, Home and Login post it to the server's device_tokens table, and
 * MyFirebaseInstanceIDService.onTokenRefresh replaces the session's token. The tests seed
 * firebase-iid's own SharedPreferences store instead of mocking Firebase. They clear Firebase's
 * static instances before and after each test, because those instances outlive the application
 * each test gets. A second test checks that a refresh with no token in Firebase leaves the stored
 * one alone.
 */
package com.valbefen.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.LoginActivity;
import com.valbefen.activity.SplashActivity;
import com.valbefen.services.MyFirebaseInstanceIDService;
import com.valbefen.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** Job 20: the token Firebase holds is stored by Splash and the refresh service, and sent by Home and Login. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Firebase keeps its apps and its token store (bound to one test's application) in static fields. */
    @Before
    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
    }

    /**
     * Keeps a token in firebase-iid's own store, as it does after FCM issued one for the default
     * sender (with its no-backup marker, without which it takes the store for a restored one and clears it).
     */
    private void firebaseHolds(String token) throws Exception {
        // The no-backup marker file has to exist before the store is read, or the store is treated
        // as restored and cleared.
        new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        String entry = new JSONObject().put("token", token).put("appVersion", "10")
                .put("timestamp", System.currentTimeMillis()).toString();
        // The key combines the default sender id with the "*" scope, the entry read for the
        // default token; commit writes it at once, so Splash or the service sees it when it runs.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", entry).commit();
    }

    /**
     * Turns checked exceptions into AssertionError so the lookup fits inside await conditions.
     */
    private static boolean stored(String token) {
        try {
            return TestSupport.storedRow("device_tokens", "token", token) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tokenIsStoredAtStartAndOnRefreshAndSentByHomeAndLogin() throws Exception {
        // The nanoTime suffix makes each token unique, so rows already in the server's
        // device_tokens table cannot satisfy stored().
        String first = "fcm-start-" + System.nanoTime(), refreshed = "fcm-refresh-" + System.nanoTime();
        firebaseHolds(first);
        // The launch intent for the package opens Splash as the launcher would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("com.valbefen")).setup().get();
        // The token is checked straight after setup, so Splash copies it into the session while it
        // is created.
        assertEquals(first, new SessionManager(app).getTokenId());

        // Advancing the main looper just past five seconds lets Splash's delayed start of Home
        // run; Home then posts the token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        HomeActivityNew home = TestSupport.next(splash, HomeActivityNew.class);
        TestSupport.await("Home sending the device token", () -> stored(first));

        firebaseHolds(refreshed);
        // The service reads the newly seeded token from Firebase's store and replaces the
        // session's copy.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(refreshed, new SessionManager(app).getTokenId());

        JSONObject user = TestSupport.newUser("token.user@example.com", "9000000020");
        home.findViewById(R.id.llLogin).performClick();
        LoginActivity login = TestSupport.next(home, LoginActivity.class);
        TestSupport.type(login, R.id.edtEmail, "token.user@example.com");
        TestSupport.type(login, R.id.edtPassword, user.getString("plain_password"));
        login.findViewById(R.id.txtSignIn).performClick();
        // Login posts the refreshed token, which must appear both in device_tokens and on the
        // signed-in user's row.
        TestSupport.await("Login sending the device token", () -> stored(refreshed));
        JSONArray users = TestSupport.serverState().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == user.getInt("id")) {
                assertEquals(refreshed, users.getJSONObject(i).getString("device_token"));
            }
        }
    }

    @Test
    public void refreshWithoutATokenKeepsTheStoredOne() {
        // Firebase is set up with nothing in its token store, so the refresh finds no token and
        // must keep what the session already holds.
        FirebaseApp.initializeApp(app);
        new SessionManager(app).setTokenId("kept-token");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals("kept-token", new SessionManager(app).getTokenId());
    }
}
