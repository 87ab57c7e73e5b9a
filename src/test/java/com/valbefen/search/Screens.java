package com.valbefen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.utils.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the search-area tests share: a signed-in Home, the next screen, and the rows a list shows. */
final class Screens {
    private Screens() {
    }

    /** Home opened by the seed user, with its category and spokesperson lists loaded. */
    static HomeActivityNew signedInHome() {
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession("1", "user@example.com", "Test User", "9876543210", "2", "");
        HomeActivityNew home = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        TestSupport.await("Home lists", () -> HomeActivityNew.listCategory.size() > 0
                && HomeActivityNew.listSpokesPersons.size() > 0);
        return home;
    }

    /** Opens the screen the activity just started, with the intent it started it with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The text of view id in every row of the list. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static List<String> titles(Activity fileList) {
        return texts(fileList.findViewById(R.id.rvFile), R.id.txtFileName);
    }
}
