/*
 * Drives two list screens under Robolectric. Each test opens a list activity from its intent,
 * checks the full row names, types a search term, taps the one remaining row and then checks the
 * file list that row starts. searchAndTap holds this shared sequence. It relies on Screens.open,
 * which waits for the list's adapter and lays the list out at 1080 by 1920 so that rows exist as
 * child views.
 */
package com.valbefen.lists;

import static com.valbefen.TestSupport.row;
import static com.valbefen.TestSupport.text;
import static com.valbefen.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.DocumentAndVideoListActivity;
import com.valbefen.activity.FileListActivity;
import com.valbefen.activity.FileListActivityForSearch;
import com.valbefen.activity.SpokePersonListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Jobs 16 and 17: the spokesperson and category lists, started by their intents; search; a row opens its files. */
@RunWith(RobolectricTestRunner.class)
public class PersonAndCategoryListTest {
    /**
     * Started once for the class, before the first screen opens in either test.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Opens the list, checks its rows, searches it for the text and taps the only row found. */
    private static <T extends Activity> Activity searchAndTap(Class<T> type, Intent intent, int listId, int nameId,
            List<String> names, String search, Class<?> next) {
        TestSupport.signIn();
        // setClass points the caller's intent, with any extras it already carries, at the screen
        // class, so the category test keeps its post_type extra.
        T screen = Screens.open(type, intent.setClass(RuntimeEnvironment.getApplication(), type), listId);
        RecyclerView list = screen.findViewById(listId);
        // The names are compared as an ordered list, so the screen's order is checked as well as
        // its contents.
        assertEquals(names, texts(list, nameId));
        // The search text is typed only after tapping the search panel, and exactly one match must
        // remain so that row 0 is the hit.
        screen.findViewById(R.id.llSearch).performClick();
        ((EditText) screen.findViewById(R.id.edtSearch)).setText(search);
        assertEquals(1, texts(list, nameId).size());
        row(list, 0).performClick();
        // The row tap must both finish this screen and start the next one; started(screen, next)
        // supplies the intent that Screens.open replays for the result screen.
        assertTrue(screen.isFinishing());
        return Screens.open(next.asSubclass(Activity.class), TestSupport.started(screen, next), R.id.rvFile);
    }

    @Test
    public void spokespersonRowOpensTheirResults() {
        Activity found = searchAndTap(SpokePersonListActivity.class, new Intent(), R.id.rvSpokePerson, R.id.txtName,
                Arrays.asList("Anita Deshmukh", "Imran Qureshi", "Kavya Nair", "Rohan Mehra", "Sunita Rao",
                        "Vikram Sandhu"), "rao", FileListActivityForSearch.class);
        assertEquals("Sunita Rao", text(found.getWindow().getDecorView(), R.id.txtTitle));
        // The size check keeps the loop below from passing on an empty result list; every row must
        // then name the chosen spokesperson.
        List<String> names = texts(found.findViewById(R.id.rvFile), R.id.txtSpokePerson);
        assertTrue(names.size() > 0);
        for (String name : names) {
            assertTrue(name, name.contains("Sunita Rao"));
        }
    }

    @Test
    public void categoryRowOpensItsVideoClips() {
        // The post_type extra travels with the intent into the category screen, and the file list
        // of the category found must hold exactly one clip.
        Activity clips = searchAndTap(DocumentAndVideoListActivity.class, new Intent().putExtra("post_type", "video"),
                R.id.rvCategory, R.id.categoryName, Arrays.asList("Agriculture", "Economy", "Education", "Employment",
                        "Environment", "Health"), "edu", FileListActivity.class);
        assertEquals("Education", text(clips.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(Arrays.asList("Spokesperson briefing on jobs report"),
                texts(clips.findViewById(R.id.rvFile), R.id.txtFileName));
    }
}
