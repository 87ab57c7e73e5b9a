/*
 * Tests the notification list against the test server: its paging, and which section each kind of
 * row shows and what it opens. open builds the list and waits for the loading overlay to hide. row
 * finds a row through the activity's listNotification data and returns its bound view. tap checks
 * that exactly the expected section is visible, clicks the row and returns the intent it started.
 * Pages hold twenty rows; scrolling to the last row fetches the next one, and a shorter page ends
 * loading. ImageViewerTest uses these helpers too.
 */
package com.valbefen.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.ActivityImageSlider;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.MultipleImageSliderActivity;
import com.valbefen.activity.NotificationListActivity;
import com.valbefen.utils.SessionManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 18: the notification list, its pages and what each kind of row shows and opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * These views tell the row kinds apart, and tap expects exactly one of them to be visible in
     * any row.
     */
    private static final int[] SECTIONS = {R.id.llDocs, R.id.llVideoThum, R.id.llAudio, R.id.llNormalVideo,
            R.id.llNewsLink, R.id.imgType};

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The notification list (as the Home bell opens it), with its first page loaded. */
    static NotificationListActivity open() {
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        // The overlay hides once the first page's answer has been handled.
        TestSupport.await("notifications", () -> list.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        return list;
    }

    /** Taps the row whose message is text and returns the intent it started. */
    static Intent tap(NotificationListActivity list, String text, int section) {
        View row = row(list, text);
        List<Integer> shown = new ArrayList<>();
        for (int id : SECTIONS) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                shown.add(id);
            }
        }
        // Comparing a one-element list with every visible id catches both a missing section and an
        // extra one; the row text is the failure message.
        assertEquals(text, Arrays.asList(section), shown);
        row.performClick();
        // Robolectric records the started intent instead of running it, so the caller can inspect
        // its component, action and extras.
        return shadowOf(list).getNextStartedActivity();
    }

    static View row(NotificationListActivity list, String text) {
        // The message is looked up in the activity's data, then that position is bound; if
        // messages repeat, the first match wins.
        for (int i = 0; i < list.listNotification.size(); i++) {
            if (list.listNotification.get(i).getMessage().equals(text)) {
                return TestSupport.shownRow(list.findViewById(R.id.rvNotification), i);
            }
        }
        throw new AssertionError("no notification " + text);
    }

    @Test
    public void bellOpensPagesOfTwentyUntilAShortPage() throws Exception {
        HomeActivityNew home = Screens.signedInHome();
        home.findViewById(R.id.llNotification).performClick();
        NotificationListActivity list = TestSupport.next(home, NotificationListActivity.class);
        TestSupport.await("page 1", () -> list.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        RecyclerView rows = list.findViewById(R.id.rvNotification);
        // The first page holds twenty rows.
        assertEquals(20, rows.getAdapter().getItemCount());

        // Showing the last row, index 19, triggers the next page.
        TestSupport.shownRow(rows, 19);
        // 27 rows means the second page brought 7, fewer than twenty, which marks the end.
        TestSupport.await("page 2", () -> rows.getAdapter().getItemCount() == 27);
        TestSupport.shownRow(rows, 26);
        // Sleeping and then idling gives any further request time to be made; exactly two request
        // logs prove no third page was asked for after the short one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowLog.getLogsForTag("<><> NOTIF PARAM :").size());
        assertEquals(View.GONE, list.findViewById(R.id.llLoadMore).getVisibility());
    }

    @Test
    public void aRefusedLaterPageKeepsTheRowsShown() {
        NotificationListActivity list = open();
        RecyclerView rows = list.findViewById(R.id.rvNotification);
        // The server refuses the next page: the signed-in account no longer exists.
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession("999999", "gone@example.com", "Gone", "7411999999", "2", "");
        // Showing the last row requests the next page, which the server now refuses.
        TestSupport.shownRow(rows, 19);
        TestSupport.await("page 2", () -> list.findViewById(R.id.llLoadMore).getVisibility() == View.GONE);
        // After the refusal the twenty loaded rows stay and the no-data view is not shown.
        assertEquals(20, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.llNoData).getVisibility());
    }

    private static void opensView(NotificationListActivity list, String text, int section, String uri) {
        // Used for the row kinds that open an ACTION_VIEW intent on a URL instead of an app
        // screen.
        Intent intent = tap(list, text, section);
        assertEquals(text, Intent.ACTION_VIEW, intent.getAction());
        assertEquals(text, uri, intent.getDataString());
    }

    @Test
    public void eachRowKindShowsItsSectionAndOpensItsTarget() throws Exception {
        String files = TestSupport.startServer() + "files/";
        // Row images load through Picasso, so its provider is registered before the list is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        NotificationListActivity list = open();
        TestSupport.shownRow(list.findViewById(R.id.rvNotification), 19);
        // Both pages are awaited because some of the rows tapped below may sit on the second page.
        TestSupport.await("page 2", () -> list.listNotification.size() == 27);

        // The album row shows the news-link section and opens the pager with a "list" extra of
        // three image URLs, in order.
        Intent album = tap(list, "Creative: Farmers first", R.id.llNewsLink);
        assertEquals(MultipleImageSliderActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(Arrays.asList(files + "creative_01_a.png?v=1", files + "creative_01_b.png?v=1",
                files + "creative_01_c.png?v=1"), album.getStringArrayListExtra("list"));

        ImageView picture = row(list, "Press team meeting on Monday at 11 AM").findViewById(R.id.imgType);
        // The row picture loads through the main looper, so the looper is advanced until it is set
        // before the row is tapped.
        TestSupport.await("row image", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() != null;
        });
        Intent image = tap(list, "Press team meeting on Monday at 11 AM", R.id.imgType);
        assertEquals(ActivityImageSlider.class.getName(), image.getComponent().getClassName());
        assertEquals(files + "notice_01.png?v=1", image.getStringExtra("imagePath"));

        // The remaining kinds each show their own section and open an ACTION_VIEW intent with the
        // exact URL as its data.
        opensView(list, "Editorial on farm income", R.id.llNewsLink, "https://news.example.com/2026/farm-income-editorial");
        opensView(list, "Campaign: Save the farmer", R.id.llVideoThum, "https://www.youtube.com/watch?v=Zr4nW1yXkPe");
        opensView(list, "Press note on farm loan relief", R.id.llDocs, files + "press_note_01.pdf?v=1");
        opensView(list, "Radio talk on river pollution", R.id.llAudio, files + "audio_02.wav?v=1");
        opensView(list, "Press conference on farm distress", R.id.llNormalVideo, files + "video_01.avi?v=1");
    }
}
