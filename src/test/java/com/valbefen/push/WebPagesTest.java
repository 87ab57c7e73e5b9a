/*
 * Signs a session in directly with role argument "4" and opens Home, then checks that the two
 * manager entries and each dashboard tile open a WebView screen with the expected title and loaded
 * URL. Robolectric's WebView shadow only records the URL it was asked to load, so the last check
 * fetches the manage-user page from the test server directly and looks for a newly created user's
 * email.
 */
package com.valbefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.WebViewActivity;
import com.valbefen.activity.WebViewActivityNew;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

/** Job 24: Home's Twitter tiles and the manager's pages open a WebView with their title and URL. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * The tapped view must be visible, then the click must start the given screen class;
     * WebViewActivityNew is passed here as a subclass of WebViewActivity.
     */
    private static void opens(HomeActivityNew home, View tap, Class<? extends WebViewActivity> screen, String title, String url) {
        assertEquals(View.VISIBLE, tap.getVisibility());
        tap.performClick();
        WebViewActivity page = TestSupport.next(home, screen);
        assertEquals(title, TestSupport.text(page, R.id.txtTitle));
        // The loaded URL is read from the WebView shadow, which records the request without
        // rendering anything.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void tilesAndManagerEntriesOpenTheirPages() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession("2", "admin@example.com", "Admin", "9123456789", "4", "");
        HomeActivityNew home = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        // Draining the main looper lets Home fill the dashboard adapter before the tiles are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();

        opens(home, home.findViewById(R.id.llManageUser), WebViewActivity.class, "Manage User", ApiUtils.MANAGE_USER);
        opens(home, home.findViewById(R.id.llManageSuggestion), WebViewActivity.class, "Manage Suggestion",
                ApiUtils.MANAGE_SUGGESTIONS);
        RecyclerView tiles = home.findViewById(R.id.rvDashboard);
        // Each entry gives the tile label as shown, with its line breaks, then the screen title
        // and the URL.
        String[][] expected = {{"Shri Rahul Gandhiji's\nTwitter Feeds", "Shri Rahul Gandhiji's Twitter Feeds", ApiUtils.RAHULGANDHI_TWITTER},
                {"Shri Randeep Singh\nSurjewalaji's\nTwitter Feeds", "Shri Randeep Singh Surjewalaji's Twitter Feeds",
                        ApiUtils.RANDEEPSINGH_TWITTER},
                {"INC \nTwitter Feeds", "INC India Twitter Feeds", ApiUtils.INC_TWITTER},
                {"AICC\nCommunication \nTwitter Feeds", "AICC Communication Department Twitter Feeds", ApiUtils.AIC_TWITTER},
                {"Manage Suggestion", "Manage Suggestion", ApiUtils.MANAGE_SUGGESTIONS}};
        int opened = 0;
        for (String[] tile : expected) {
            for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
                View row = TestSupport.shownRow(tiles, i);
                if (TestSupport.text(row, R.id.tvTitle).equals(tile[0])) {
                    // Tiles whose label starts with "Manage" open WebViewActivityNew, and the rest
                    // open WebViewActivity, although the manager entry above opened
                    // WebViewActivity with the same URL.
                    opens(home, row, tile[0].startsWith("Manage") ? WebViewActivityNew.class : WebViewActivity.class,
                            tile[1], tile[2]);
                    opened++;
                }
            }
        }
        // The count reaches five only if the labels matched five rows in total, so a missing tile
        // fails here.
        assertEquals(expected.length, opened);

        TestSupport.newUser("listed.user@example.com", "9000000024");
        // The "\\A" delimiter makes Scanner return the whole response body as a single token.
        try (Scanner page = new Scanner(new URL(ApiUtils.MANAGE_USER).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("listed.user@example.com"));
        }
    }
}
