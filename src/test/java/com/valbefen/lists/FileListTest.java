/*
 * Exercises FileListActivity, the list behind Home's Press Releases and Press Video Clips tiles,
 * against the test server. Screens builds each tile's intent and opens the activity. This class
 * does not count tasks as the account tests do, so most waits poll with TestSupport.await until a
 * row count or a first topic appears. The seed data holds 26 press releases, shown 20 to a page
 * with the newest first, and 7 video clips. Some tests swap the network state or the AsyncTask
 * executor to control when requests fail or finish.
 */
package com.valbefen.lists;

import static com.valbefen.TestSupport.row;
import static com.valbefen.TestSupport.text;
import static com.valbefen.TestSupport.texts;
import static com.valbefen.lists.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.FileListActivity;
import com.valbefen.adapter.FileAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 13: the Press Releases and Press Video Clips lists (FileListActivity). */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    /**
     * This is the first topic in the default date-descending order, and it marks every reload that
     * should land on the unfiltered page 0.
     */
    private static final String NEWEST = "Statement on skill development centres";

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    private static FileListActivity open(String tile) {
        // Opens the screen through Screens with the intent of the named Home tile, passing rvFile
        // as the list's id.
        return Screens.open(FileListActivity.class, Screens.homeTile(tile), R.id.rvFile);
    }

    /** Taps the view and waits for the list to start with this topic. */
    private static void reload(View tap, RecyclerView list, String firstTopic) {
        tap.performClick();
        // count > 0 is checked first, so row(list, 0) is never asked of an empty list. Waiting for
        // a given topic, rather than for any rows, tells a finished reload apart from the rows
        // already shown.
        TestSupport.await(firstTopic, () -> count(list) > 0 && text(row(list, 0), R.id.txtFileName).equals(firstTopic));
    }

    @Test
    public void pressReleasesPageByTwentyAndOpenAndShareARow() {
        FileListActivity screen = open("Press Releases");
        RecyclerView list = screen.findViewById(R.id.rvFile);
        // The title is looked up from the decor view rather than the activity's content.
        assertEquals("Press Releases", text(screen.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(20, count(list));
        // When signed out, the search and category filter are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.llSearch).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llByCategory).getVisibility());
        View row = row(list, 0);
        assertEquals(Arrays.asList(NEWEST, "03 Oct 2026", "Rohan Mehra"),
                Arrays.asList(text(row, R.id.txtFileName), text(row, R.id.txtDate), text(row, R.id.txtSpokePerson)));

        // Row 19 is the last row of the first page. Showing it requests page 1, which adds the
        // remaining six releases.
        list.scrollToPosition(19);
        TestSupport.await("the second page", () -> count(list) == 26);
        // Row 25 is the last release. With no further page, the load-more footer stays hidden and
        // the count stays at 26.
        list.scrollToPosition(25);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.llLoadMore).getVisibility());
        assertEquals(26, count(list));

        // row still refers to the first row's view. Its file is number 26, and tapping the name
        // opens the link with ACTION_VIEW.
        row.findViewById(R.id.txtFileName).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("files/press_note_26.pdf?v=1"));
        row.findViewById(R.id.ivShare).performClick();
        // Share starts a chooser, and the intent it wraps carries the same link as its text.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(view.getDataString(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoClipsShowYoutubeLinksAndVideoFiles() {
        FileListActivity screen = open("Press Video Clips");
        RecyclerView list = screen.findViewById(R.id.rvFile);
        // There are seven clips. A YouTube link row shows a thumbnail and hides the type, while an
        // uploaded video row shows the plain video layout.
        assertEquals(7, count(list));
        // Rows are found by topic, so these checks do not depend on the clips' order.
        View link = row(list, texts(list, R.id.txtFileName).indexOf("Interview on health policy"));
        assertEquals(View.VISIBLE, link.findViewById(R.id.llVideoThum).getVisibility());
        assertEquals(View.GONE, link.findViewById(R.id.llType).getVisibility());
        assertEquals(View.VISIBLE, row(list, texts(list, R.id.txtFileName).indexOf("Debate clip on education reform"))
                .findViewById(R.id.llNormalVideo).getVisibility());

        link.findViewById(R.id.llVideoThum).performClick();
        // Tapping the thumbnail opens the full watch link.
        assertEquals("https://www.youtube.com/watch?v=Ha3kVx8TqLw", shadowOf(screen).getNextStartedActivity().getDataString());

        // a short share link has no video id: the row it reuses shows the logo instead of the thumbnail it had
        FileAdapter adapter = new FileAdapter(new ArrayList<>(Arrays.asList(
                Screens.post("video", "", "https://www.youtube.com/watch?v=Ha3kVx8TqLw"),
                Screens.post("video", "", "https://youtu.be/Ha3kVx8TqLw"))), screen);
        // The logo is set as a drawable after binding, so the test waits for it rather than
        // reading it at once.
        ImageView thumbnail = Screens.recycled(list, adapter, 0, 1).findViewById(R.id.imgThum);
        TestSupport.await("the logo", () -> thumbnail.getDrawable() != null);
    }

    @Test
    public void sortDialogReloadsInEachOfTheFourOrders() {
        FileListActivity screen = open("Press Releases");
        RecyclerView list = screen.findViewById(R.id.rvFile);
        // These are parallel arrays: entries[i] is tapped, and firsts[i] must then head the list.
        // The orders run A to Z, Z to A, oldest first and newest first.
        int[] entries = {R.id.txtByAtoZ, R.id.txtByZtoA, R.id.txtByDateAscending, R.id.txtByDateDescending};
        String[] firsts = {"Apprenticeship programme for graduates", "Youth employment guarantee proposal",
                "Press note on farm loan relief", NEWEST};
        // The dialog colours the order in force with colorPrimary. Date descending is the default,
        // and each pass moves the mark to the entry just chosen.
        int current = R.id.txtByDateDescending;
        for (int i = 0; i < entries.length; i++) {
            screen.findViewById(R.id.llSort).performClick();
            Dialog sort = ShadowDialog.getLatestDialog();
            assertEquals(screen.getColor(R.color.colorPrimary), ((TextView) sort.findViewById(current)).getCurrentTextColor());
            reload(sort.findViewById(entries[i]), list, firsts[i]);
            // Every order restarts at page 0, so the list holds 20 rows again.
            assertEquals(20, count(list));
            current = entries[i];
        }
    }

    @Test
    public void dateRangeShowsFilesPublishedInItUntilCleared() {
        FileListActivity screen = open("Press Releases");
        RecyclerView list = screen.findViewById(R.id.rvFile);
        screen.findViewById(R.id.llDateFilter).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // Asking for an end date before a start date is refused with a toast.
        dates.findViewById(R.id.txtToDate).performClick();
        assertEquals("Please select from date", ShadowToast.getTextOfLatestToast());
        // Months are zero-based here, so month 0, day 12 is 12 Jan 2026; picking it fills the end
        // date one day later, 13 Jan.
        TestSupport.pickDate(dates.findViewById(R.id.txtFromDate), 2026, 0, 12);
        assertEquals("13 Jan 2026", text(dates.getWindow().getDecorView(), R.id.txtToDate));
        // Month 1, day 3 is 3 Feb 2026, and applying 12 Jan to 3 Feb leaves three releases.
        TestSupport.pickDate(dates.findViewById(R.id.txtToDate), 2026, 1, 3);
        reload(dates.findViewById(R.id.txtApply), list, "Demand for crop insurance reform");
        assertEquals(Arrays.asList("Demand for crop insurance reform", "Response to the union budget",
                "Statement on fuel price hike"), texts(list, R.id.txtFileName));

        screen.findViewById(R.id.llDateFilter).performClick();
        // Reopening the dialog keeps the chosen start date, and Clear filter reloads the
        // unfiltered first page.
        assertEquals("12 Jan 2026", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtFromDate));
        reload(ShadowDialog.getLatestDialog().findViewById(R.id.txtClearFilter), list, NEWEST);
        assertEquals(20, count(list));
    }

    @Test
    public void categoryFilterAndTopicSearchForSignedInUsers() {
        // Search and the category filter appear only to a signed-in user.
        TestSupport.signIn();
        FileListActivity screen = open("Press Releases");
        RecyclerView list = screen.findViewById(R.id.rvFile);
        screen.findViewById(R.id.llSearch).performClick();
        EditText search = screen.findViewById(R.id.edtSearch);
        // The list filters on each change to the text, without sending a request.
        search.setText("relief");
        // only loaded rows are searched: "Press note on farm loan relief" is on the second page
        assertEquals(Arrays.asList("Press note on drought relief"), texts(list, R.id.txtFileName));
        search.setText("no such topic");
        View noData = screen.findViewById(R.id.llNoData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // The no-data panel has its own background, which covers the rows it hides.
        assertNotNull("the no-data panel hides the rows", noData.getBackground());
        // With the search open, back only closes the search: the screen stays, the input hides and
        // all 20 rows return.
        screen.onBackPressed();
        assertFalse("back first closes the search", screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.llSearchInput).getVisibility());
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(20, count(list));

        screen.findViewById(R.id.llByCategory).performClick();
        Dialog categories = ShadowDialog.getLatestDialog();
        categories.findViewById(R.id.llSearchDialog).performClick();
        ((EditText) categories.findViewById(R.id.edtSearchDialog)).setText("agri");
        // Typing "agri" in the dialog's search leaves Agriculture as the only category name.
        RecyclerView names = categories.findViewById(R.id.rvCategoryfilter);
        assertEquals(Arrays.asList("Agriculture"), texts(names, R.id.categoryName));
        // The dialog wraps each category's count in parentheses; Agriculture has five files.
        assertEquals("(5)", text(row(names, 0), R.id.categoryCount));
        // NEWEST also heads the filtered list, so reload could return while the unfiltered rows
        // are still shown; waiting for a count of five catches the filtered rows.
        reload(row(names, 0), list, NEWEST);
        TestSupport.await("the category's files", () -> count(list) == 5);
        assertEquals(Arrays.asList(NEWEST, "Apprenticeship programme for graduates", "Demand for rural health centres",
                "Press note on river cleaning drive", "Statement on fuel price hike"), texts(list, R.id.txtFileName));
    }

    @Test
    public void offlineStartRetriesAndPullToRefreshRestartsAtPageZero() {
        // The network is off before the screen is built, and the activity is built directly with
        // Robolectric; the no-internet panel then shows.
        Screens.network(false);
        FileListActivity screen = Robolectric.buildActivity(FileListActivity.class,
                Screens.homeTile("Press Releases")).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvFile);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llNoInternet).getVisibility());
        Screens.network(true);
        // Retrying with the network back loads page 0 and hides the panel.
        reload(screen.findViewById(R.id.llRetry), list, NEWEST);
        assertEquals(View.GONE, screen.findViewById(R.id.llNoInternet).getVisibility());

        Screens.layout(list);
        list.scrollToPosition(19);
        TestSupport.await("the second page", () -> count(list) == 26);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pulling at the top after page 1 has loaded reloads from page 0 and drops back to 20
        // rows.
        Screens.pull(screen.findViewById(R.id.swipeView));
        TestSupport.await("page 0 again", () -> count(list) == 20);
    }

    @Test
    public void pullToRefreshWhileTheNextPageLoadsShowsPageZeroOnly() {
        FileListActivity screen = open("Press Releases");
        RecyclerView list = screen.findViewById(R.id.rvFile);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeView);
        // The paused executor holds every request until runAll. The page-1 request from the scroll
        // and the page-0 refresh are therefore both queued before either answers.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.pull(swipe);
        assertTrue(swipe.isRefreshing());
        // Both run, and the list ends on page 0 alone: 20 rows headed by NEWEST, with no page-1
        // rows appended.
        requests.runAll();
        TestSupport.await("the refresh", () -> !swipe.isRefreshing());
        assertEquals(20, count(list));
        assertEquals(NEWEST, text(row(list, 0), R.id.txtFileName));
    }

    @Test
    public void screenRebuiltWhileTheDatePickerIsOpen() {
        ActivityController<FileListActivity> controller = Robolectric.buildActivity(FileListActivity.class,
                Screens.homeTile("Press Releases")).setup();
        controller.get().findViewById(R.id.llDateFilter).performClick();
        // The date picker is open when the activity is recreated.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtFromDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FileListActivity screen = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation no fragment tagged DatePicker remains, and the list still loads its
        // first page.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("DatePicker"));
        RecyclerView list = screen.findViewById(R.id.rvFile);
        TestSupport.await("the list", () -> count(list) == 20);
    }

    @Test
    public void aDroppedNextPageKeepsTheRowsShown() throws Exception {
        FileListActivity screen = open("Press Releases");
        RecyclerView list = screen.findViewById(R.id.rvFile);
        // The network drops while row 19 is shown, so the page-1 request fails, and the hidden
        // footer marks the end of that attempt.
        TestSupport.networkDrops(() -> {
            TestSupport.shownRow(list, 19);
            TestSupport.await("page 1", () -> screen.findViewById(R.id.llLoadMore).getVisibility() == View.GONE);
        });
        // The failure keeps the 20 rows already shown and leaves the no-data panel hidden.
        assertEquals(20, count(list));
        assertEquals(View.GONE, screen.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void refusedRequestShowsNoData() {
        // A parent_id that is not an id makes the request fail, and the screen shows its no-data
        // panel.
        Intent intent = Screens.homeTile("Press Releases").putExtra("parent_id", "not an id");
        FileListActivity screen = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        TestSupport.await("no data", () -> screen.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
    }
}
