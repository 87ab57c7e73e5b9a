/*
 * Drives the search area end to end under Robolectric against the test server: a signed-in Home
 * opens the search screen through its first dashboard row, each search card shows a dialog whose
 * Search button starts FileListActivityForSearch, and the tests then read the titles of the result
 * rows. The helpers are meant to be called in order: searchHome waits for the search screen,
 * search fills a dialog and waits for the results, and loaded must be called again after every
 * filter, sort or date change, because each of these reloads the list. The expected titles and
 * counts match the posts the server returns.
 */
package com.valbefen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.FileListActivityForSearch;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.SearchHomeActivity;
import com.valbefen.adapter.FileAdapterForCompainAndRCNew;
import com.valbefen.getset.FilesGetSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/** Job 15: Home's "Search by" tile, the three searches and the result list with its tools. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Titles that several tests expect, in different orders, so a typo in one place cannot pass in
     * another.
     */
    private static final String RIVERS = "Press note on river cleaning drive";
    private static final String RADIO = "Radio talk on river pollution";
    private static final String JINGLE = "Campaign jingle: Clean rivers";

    /**
     * One server serves every test in the class, but each test opens its own activities and
     * dialogs.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Waits for the search screen's own loading view to go away, so a card tapped by the caller
     * works on loaded lists and not on an empty dialog.
     */
    private static SearchHomeActivity searchHome() {
        HomeActivityNew home = Screens.signedInHome();
        // shownRow scrolls row 0 into view before the click, so the row has a bound view that can
        // take the click.
        TestSupport.shownRow(home.findViewById(R.id.rvDashboard), 0).performClick();
        SearchHomeActivity search = TestSupport.next(home, SearchHomeActivity.class);
        TestSupport.await("search lists", () -> search.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        return search;
    }

    /** Opens a dialog card, lets edit run on the dialog, taps Search and returns the loaded results. */
    private static FileListActivityForSearch search(SearchHomeActivity home, int card, Consumer<Dialog> edit) {
        home.findViewById(card).performClick();
        // The card's click shows a dialog, and getLatestDialog picks the one shown last, so a
        // dialog left over from an earlier search call is not reused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // edit runs before Search is tapped, so the text, radio choice or boxes it sets become
        // part of the request.
        edit.accept(dialog);
        dialog.findViewById(R.id.txtSearch).performClick();
        FileListActivityForSearch results = TestSupport.next(home, FileListActivityForSearch.class);
        loaded(results);
        return results;
    }

    /**
     * Every reload of the result list shows llLoading, so waiting for GONE is how a test knows the
     * new rows are in place; reading before that would see the old rows.
     */
    private static void loaded(FileListActivityForSearch results) {
        TestSupport.await("results", () -> results.findViewById(R.id.llLoading).getVisibility() == View.GONE);
    }

    /**
     * Sets only the text; any other choice in the dialog stays as the caller leaves it.
     */
    private static void topic(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edtSearch)).setText(text);
    }

    /** The checkbox named name in a dialog's list. */
    private static CheckBox box(RecyclerView list, String name) {
        // Each row is scrolled into view so its checkbox is bound, and its label must equal name
        // exactly, with case counted.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            CheckBox box = TestSupport.shownRow(list, i).findViewById(R.id.chName);
            if (box.getText().toString().equals(name)) {
                return box;
            }
        }
        // A missing name fails the test here instead of letting the caller click nothing.
        throw new AssertionError("no " + name);
    }

    @Test
    public void topicSearchWholePhraseSeparateWordsAndPostTypes() {
        SearchHomeActivity home = searchHome();

        // The expected title has "farm loan" in lower case, so the whole-phrase match ignores case
        // and returns one post.
        FileListActivityForSearch whole = search(home, R.id.cardTopicOrKeyWord, d -> {
            topic(d, "Farm loan");
            d.findViewById(R.id.radioWhole).performClick();
        });
        assertEquals(Arrays.asList("Press note on farm loan relief"), Screens.titles(whole));

        // Without the whole-phrase radio, the two words are searched separately and four posts
        // come back, against one for the phrase.
        FileListActivityForSearch words = search(home, R.id.cardTopicOrKeyWord, d -> topic(d, "loan rivers"));
        assertEquals(4, Screens.titles(words).size());

        // News and Video are tapped once each; Campaign is tapped twice, which must leave it where
        // it started, so the four posts narrow to three.
        FileListActivityForSearch newsAndVideo = search(home, R.id.cardTopicOrKeyWord, d -> {
            topic(d, "loan rivers");
            d.findViewById(R.id.llNews).performClick();
            d.findViewById(R.id.llVideo).performClick();
            d.findViewById(R.id.llCompaign).performClick();
            d.findViewById(R.id.llCompaign).performClick();
        });
        assertEquals(Arrays.asList(RADIO, RIVERS, "Press note on farm loan relief"), Screens.titles(newsAndVideo));

        // a creative without a thumbnail shows its own block in a row reused from a YouTube link
        FilesGetSet link = new FilesGetSet();
        link.setLink("https://www.youtube.com/watch?v=Qm7PzT2bNcE");
        FilesGetSet creative = new FilesGetSet();
        creative.setPost_type("resource_center");
        creative.setFolder_name("creatives");
        // The adapter is built outside the list so that one holder can be bound twice, first to
        // the link at position 0 and then to the creative at position 1, as a recycled row would
        // be; after the second bind the creative block must be shown and the video thumbnail
        // hidden.
        FileAdapterForCompainAndRCNew adapter = new FileAdapterForCompainAndRCNew(new ArrayList<>(Arrays.asList(link, creative)),
                newsAndVideo);
        FileAdapterForCompainAndRCNew.ViewHolder holder = adapter.onCreateViewHolder(newsAndVideo.findViewById(R.id.rvFile), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.llCreative).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.llVideoThum).getVisibility());

        // A topic that matches nothing still opens the results screen, and loaded returns once
        // llLoading hides, with llNoData shown.
        FileListActivityForSearch none = search(home, R.id.cardTopicOrKeyWord, d -> topic(d, "zebra crossing"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void categoryAndSpokespersonSearches() {
        SearchHomeActivity home = searchHome();

        // Ticking Agriculture in the dialog's rvType list gives nine posts, and RIVERS is one of
        // them.
        FileListActivityForSearch byCategory = search(home, R.id.cardCategory,
                d -> box(d.findViewById(R.id.rvType), "Agriculture").performClick());
        List<String> titles = Screens.titles(byCategory);
        assertEquals(9, titles.size());
        assertTrue(titles.contains(RIVERS));
        // The filter dialog on the results screen carries over the search that was made:
        // Agriculture is already ticked, and the spokesperson section is hidden for a category
        // search.
        byCategory.findViewById(R.id.llFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, filter.findViewById(R.id.llSpokePerson).getVisibility());
        assertTrue(box(filter.findViewById(R.id.rvCategory), "Agriculture").isChecked());

        // The text typed into edtsearchlist narrows the dialog's list first, so box must still
        // find the name among the filtered rows.
        FileListActivityForSearch bySpokesperson = search(home, R.id.cardSpokeperson, d -> {
            ((EditText) d.findViewById(R.id.edtsearchlist)).setText("meh");
            box(d.findViewById(R.id.rvType), "Rohan Mehra").performClick();
        });
        // A row's txtSpokePerson can hold several names, so each of the eleven rows is checked
        // with contains and not with equals.
        List<String> people = Screens.shownTexts(bySpokesperson.findViewById(R.id.rvFile), R.id.txtSpokePerson);
        assertEquals(11, people.size());
        for (String names : people) {
            assertTrue(names, names.contains("Rohan Mehra"));
        }
    }

    /** With no category or spokesperson list (its load never came back), Search still starts a search of none. */
    @Test
    public void categoryAndSpokespersonSearchesWithoutLists() {
        // Unlike searchHome, the executor override is installed after the tile click and before
        // next, so the tasks the search screen starts are dropped and its lists never arrive.
        HomeActivityNew home = Screens.signedInHome();
        TestSupport.shownRow(home.findViewById(R.id.rvDashboard), 0).performClick();
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        SearchHomeActivity search = TestSupport.next(home, SearchHomeActivity.class);
        // extras[i] is the extra the card cards[i] is expected to fill.
        String[] extras = {"categories", "spokespersons"};
        int[] cards = {R.id.cardCategory, R.id.cardSpokeperson};
        for (int i = 0; i < cards.length; i++) {
            search.findViewById(cards[i]).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txtSearch).performClick();
            // Search must still start the results screen, and the extra must be an empty string,
            // not a missing one, since null would fail this assert.
            assertEquals("", TestSupport.started(search, FileListActivityForSearch.class).getStringExtra(extras[i]));
        }
    }

    @Test
    public void filterApplyClearAndNextPage() {
        // An empty topic matches every post, and the first page holds 20 rows.
        FileListActivityForSearch results = search(searchHome(), R.id.cardTopicOrKeyWord, d -> topic(d, ""));
        RecyclerView rows = results.findViewById(R.id.rvFile);
        assertEquals(20, rows.getAdapter().getItemCount());

        results.findViewById(R.id.llFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Ticking a category and a spokesperson together leaves two titles, so a row must match
        // both choices.
        box(filter.findViewById(R.id.rvCategory), "Agriculture").performClick();
        box(filter.findViewById(R.id.rvSpokePerson), "Kavya Nair").performClick();
        filter.findViewById(R.id.txtApply).performClick();
        loaded(results);
        assertEquals(Arrays.asList(RADIO, "Press conference on farm distress"), Screens.titles(results));

        // Reopening the filter shows the earlier choice still ticked; Clear then reloads the
        // unfiltered first page of 20 rows.
        results.findViewById(R.id.llFilter).performClick();
        filter = ShadowDialog.getLatestDialog();
        assertTrue(box(filter.findViewById(R.id.rvSpokePerson), "Kavya Nair").isChecked());
        filter.findViewById(R.id.txtClearFilter).performClick();
        loaded(results);
        assertEquals(20, rows.getAdapter().getItemCount());
        // Scrolling to row 19, the last row of page 1, asks for page 2, and await polls because
        // the count reaches 40 only when that page arrives.
        TestSupport.shownRow(rows, 19);
        TestSupport.await("page 2", () -> rows.getAdapter().getItemCount() == 40);

        // sorted while page 3 still loads: only the first page of the new order is shown
        PausedExecutorService requests = new PausedExecutorService();
        // The paused executor holds every task until runAll, so the page-3 request started by
        // scrolling to row 39 and the sort request are both pending at once; after runAll the list
        // must have 20 rows, so the late page 3 is not appended to the new order.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        TestSupport.shownRow(rows, 39);
        results.findViewById(R.id.llSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtByAtoZ).performClick();
        requests.runAll();
        loaded(results);
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    @Test
    public void fourSortOrders() {
        // The default order of these three titles equals the txtByDateDescending order used last
        // below, so newest first is the default.
        FileListActivityForSearch results = search(searchHome(), R.id.cardTopicOrKeyWord, d -> topic(d, "rivers"));
        assertEquals(Arrays.asList(RADIO, JINGLE, RIVERS), Screens.titles(results));
        int[] entries = {R.id.txtByDateAscending, R.id.txtByAtoZ, R.id.txtByZtoA, R.id.txtByDateDescending};
        // orders.get(i) is the order expected for entries[i]: date ascending is the default
        // reversed, and A to Z follows the titles' first letters, C, P, R.
        List<List<String>> orders = Arrays.asList(Arrays.asList(RIVERS, JINGLE, RADIO),
                Arrays.asList(JINGLE, RIVERS, RADIO), Arrays.asList(RADIO, RIVERS, JINGLE),
                Arrays.asList(RADIO, JINGLE, RIVERS));
        // The sort dialog is opened anew for each entry, and the list is reloaded before its
        // titles are read.
        for (int i = 0; i < entries.length; i++) {
            results.findViewById(R.id.llSort).performClick();
            ShadowDialog.getLatestDialog().findViewById(entries[i]).performClick();
            loaded(results);
            assertEquals(orders.get(i), Screens.titles(results));
        }
    }

    @Test
    public void dateRangeIncludesTheToDayThenLocalSearch() {
        FileListActivityForSearch results = search(searchHome(), R.id.cardTopicOrKeyWord, d -> topic(d, ""));
        results.findViewById(R.id.llDateFilter).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        // Month 2 comes back as Mar in the labels checked below, so pickDate counts months from
        // zero, as Android's date picker does.
        TestSupport.pickDate(range.findViewById(R.id.txtFromDate), 2026, 2, 1);
        TestSupport.pickDate(range.findViewById(R.id.txtToDate), 2026, 2, 30);
        range.findViewById(R.id.txtApply).performClick();
        loaded(results);
        assertEquals(Arrays.asList("Statement on small traders and GST", "Fact sheet: rural employment",
                "Youth employment guarantee proposal", RIVERS), Screens.titles(results));
        // Reopening the range dialog shows both picked days in dd MMM yyyy form, the same pattern
        // the date helpers round-trip in UtilsRulesTest.
        results.findViewById(R.id.llDateFilter).performClick();
        range = ShadowDialog.getLatestDialog();
        assertEquals("01 Mar 2026 - 30 Mar 2026", ((TextView) range.findViewById(R.id.txtFromDate)).getText() + " - "
                + ((TextView) range.findViewById(R.id.txtToDate)).getText());
        // dismiss closes the dialog without Apply, so the range that is already applied stays in
        // force for the local search.
        range.dismiss();

        // The in-screen search box filters rows that are already loaded, so the asserts run with
        // no loaded call, and "EMPLOYMENT" in capitals still matches lower-case titles.
        results.findViewById(R.id.llSearch).performClick();
        ((EditText) results.findViewById(R.id.edtSearch)).setText("EMPLOYMENT");
        assertEquals(Arrays.asList("Fact sheet: rural employment", "Youth employment guarantee proposal"),
                Screens.titles(results));
        ((EditText) results.findViewById(R.id.edtSearch)).setText("zebra");
        // A text that matches nothing shows llNoData, and the list must then be empty, with no
        // stale rows behind it.
        assertEquals(View.VISIBLE, results.findViewById(R.id.llNoData).getVisibility());
        assertEquals("no row left under the no-data view", Collections.emptyList(), Screens.titles(results));
    }

    @Test
    public void resultsRebuiltWhileTheDatePickerIsOpen() {
        SearchHomeActivity home = searchHome();
        home.findViewById(R.id.cardTopicOrKeyWord).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSearch).performClick();
        // The results screen is built from the intent Home issued, with a controller the test
        // owns, so that the screen can be recreated.
        ActivityController<FileListActivityForSearch> controller = Robolectric.buildActivity(
                FileListActivityForSearch.class, TestSupport.started(home, FileListActivityForSearch.class)).setup();
        controller.get().findViewById(R.id.llDateFilter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtFromDate).performClick();
        // Idling lets the date picker fragment that the From tap shows be committed before the
        // recreation.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate acts as a configuration change; the rebuilt screen must not restore the
        // "DatePicker" fragment and must load its first 20 rows again.
        FileListActivityForSearch results = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(results.getSupportFragmentManager().findFragmentByTag("DatePicker"));
        loaded(results);
        assertEquals(20, ((RecyclerView) results.findViewById(R.id.rvFile)).getAdapter().getItemCount());
    }
}
