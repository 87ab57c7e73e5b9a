/*
 * Drives HomeActivityNew against the test server started by AccountTest and checks what Home shows
 * to a signed-out visitor, a manager and an ordinary user. Each test writes the session directly
 * and opens Home through open(), which waits for the background loads. It then reads the tiles,
 * the drawer panels and the static lists HomeActivityNew fills. The app version the server reports
 * is shared by every test that uses the server, so the test that changes it puts it back in a
 * finally block.
 */
package com.valbefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.mit.mitsutils.MitsUtils;
import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.LoginActivity;
import com.valbefen.activity.UpdateProfileActivity;
import com.valbefen.activity.WebViewActivity;
import com.valbefen.utils.ApiUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

/** Jobs 2, 3, 4 and 8: Home's tiles, lists, update banner and offline panel, the session check and the drawer. */
public class HomeTest extends AccountTest {
    /**
     * The null intent starts Home with no extras, and open() returns only after Home's background
     * loads have settled.
     */
    private static HomeActivityNew openHome() {
        return open(HomeActivityNew.class, null);
    }

    /**
     * Sets the app version the server reports by posting it to the server's test settings
     * endpoint, built on the base URL that TestSupport.startServer returns. The change shows only
     * on the next openHome(), because Home reads the version as it opens.
     */
    private static void serverVersion(String version) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("app_version", version);
        MitsUtils.readJSONServiceUsingPOST(TestSupport.startServer() + "test/settings", form);
    }

    @Test
    public void signedOutHomeLoadsListsSendsTokenAndOffersOnlyANewerVersion() throws Exception {
        // The token is stored before Home opens, so the device_tokens check below can find it in
        // the server state.
        session().setTokenId("account-home-token");
        HomeActivityNew home = openHome();
        List<String> tiles = tiles(home);
        // A signed-out visitor gets nine tiles, with "Sign Up" shown and the signed-in "Search by"
        // tile absent.
        assertEquals(9, tiles.size());
        assertTrue(tiles.contains("Sign Up") && tiles.contains("Suggestion") && !tiles.contains("Search by"));
        assertTrue(shown(home, R.id.llLogin) && !shown(home, R.id.llNavigation));
        assertFalse(shown(home, R.id.llUpdateVersion));
        // The category and spokesperson lists are static fields, so they are read without the
        // activity; the seed data holds six of each, with Agriculture first.
        assertEquals(6, HomeActivityNew.listCategory.size());
        assertEquals("Agriculture", HomeActivityNew.listCategory.get(0).getName());
        assertEquals(6, HomeActivityNew.listSpokesPersons.size());
        assertTrue(TestSupport.serverState().getJSONArray("device_tokens").toString().contains("\"account-home-token\""));

        // Worked case: the server reports 2.1 against the installed 2.0, so the banner shows;
        // later 1.10 is older than 2.0, so it does not.
        serverVersion("2.1");
        try {
            home = openHome();
            assertTrue(shown(home, R.id.llUpdateVersion));
            // The update link opens the store page for this package through an ACTION_VIEW intent.
            home.findViewById(R.id.appNewVersion).performClick();
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.valbefen", store.getDataString());

            serverVersion("1.10");
            assertFalse("1.10 is older than the installed 2.0", shown(openHome(), R.id.llUpdateVersion));
        } finally {
            // Puts the version back even when an assertion fails, so later tests open Home without
            // the banner.
            serverVersion("2.0");
        }
    }

    @Test
    public void offlineHomeShowsThePanelAndRetryLoadsOnceOnline() {
        ConnectivityManager connectivity = org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored; setting it to null makes Home
        // see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivityNew home = openHome();
        assertTrue(shown(home, R.id.llNoInternet));
        home.findViewById(R.id.llRetry).performClick();
        // A retry while still offline leaves the panel up.
        assertTrue(shown(home, R.id.llNoInternet));

        // Kept so the test can prove that the retry replaced the static list with a fresh load.
        Object before = HomeActivityNew.listCategory;
        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.findViewById(R.id.llRetry).performClick();
        // The retry starts background loads, so settle() must run before the panel and the lists
        // are checked.
        settle();
        assertFalse(shown(home, R.id.llNoInternet));
        assertNotSame(before, HomeActivityNew.listCategory);
        assertEquals(6, HomeActivityNew.listCategory.size());
        assertEquals(6, HomeActivityNew.listSpokesPersons.size());
    }

    @Test
    public void managerKeepsSessionAndDrawerOpensEachScreenWithItsExtras() throws Exception {
        // Seed user 2 signs in here as a manager: the tiles include Manage Suggestion and the
        // drawer shows Manage User.
        signIn(seedUser(2), "admin@example.com");
        HomeActivityNew home = openHome();
        assertTrue(session().isLoggedIn());
        List<String> tiles = tiles(home);
        assertTrue(tiles.contains("Search by") && tiles.contains("Manage Suggestion") && !tiles.contains("Sign Up"));
        assertTrue(shown(home, R.id.llNavigation) && shown(home, R.id.llManageUser) && !shown(home, R.id.llLogin));

        // Each default is the opposite of the expected value, so a missing isForUpdate extra fails
        // the check. Edit profile must send true and change password must send false.
        assertTrue(tap(home, R.id.txtEditProfile, UpdateProfileActivity.class).getBooleanExtra("isForUpdate", false));
        assertFalse(tap(home, R.id.llChangePassword, UpdateProfileActivity.class).getBooleanExtra("isForUpdate", true));
        // Both manage entries open WebViewActivity and tell it the page through the URL extra and
        // the title through the Titile extra.
        Intent users = tap(home, R.id.llManageUser, WebViewActivity.class);
        assertEquals(ApiUtils.MANAGE_USER, users.getStringExtra("URL"));
        assertEquals("Manage User", users.getStringExtra("Titile"));
        assertTrue(users.getBooleanExtra("isManageUser", false));
        Intent suggestions = tap(home, R.id.llManageSuggestion, WebViewActivity.class);
        assertEquals(ApiUtils.MANAGE_SUGGESTIONS, suggestions.getStringExtra("URL"));
        assertEquals("Manage Suggestion", suggestions.getStringExtra("Titile"));
    }

    @Test
    public void sessionCheckKeepsSameContactAndSignsOutAChangedOne() throws Exception {
        // Seed user 1 is an ordinary user, with nine tiles and neither manage entry in the drawer.
        signIn(seedUser(1), "user@example.com");
        HomeActivityNew home = openHome();
        assertTrue(session().isLoggedIn());
        List<String> tiles = tiles(home);
        assertEquals(9, tiles.size());
        assertTrue(tiles.contains("Search by") && tiles.contains("Suggestion") && !tiles.contains("Sign Up"));
        assertFalse(shown(home, R.id.llManageUser) || shown(home, R.id.llManageSuggestion));

        // No user 999999 exists on the server, so Home's session check cannot succeed, and the
        // session must survive that failure.
        session().createLoginSession("999999", "gone@example.com", "Gone", "7411999999", "2", "");
        openHome();
        assertTrue("a failed check keeps the session", session().isLoggedIn());

        // This is seed user 1 with an email that differs from its server row. The check signs the
        // user out, and Home redraws in its signed-out layout.
        signIn(seedUser(1), "before-change@example.com");
        home = openHome();
        assertFalse(session().isLoggedIn());
        assertTrue(shown(home, R.id.llLogin) && !shown(home, R.id.llNavigation));
        assertTrue(tiles(home).contains("Sign Up"));
    }

    @Test
    public void logoutDialogAsksThenSignsOutOnTheSameScreen() throws Exception {
        signIn(seedUser(1), "user@example.com");
        HomeActivityNew home = openHome();
        // The logout entry asks first, and No must leave the session alone.
        home.findViewById(R.id.llLogoutNavigation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(session().isLoggedIn());

        home.findViewById(R.id.llLogoutNavigation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // settle() lets any work started by Yes finish and reach the screen before the checks run.
        settle();
        assertFalse(session().isLoggedIn());
        // Yes keeps the user on the same Home: the activity does not finish, no new screen starts,
        // and the signed-out layout returns.
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(shown(home, R.id.llLogin) && !shown(home, R.id.llNavigation));
        assertTrue(tiles(home).contains("Sign Up") && !tiles(home).contains("Search by"));
        // After sign-out, the Login entry works again and opens LoginActivity.
        tap(home, R.id.llLogin, LoginActivity.class);
    }
}
