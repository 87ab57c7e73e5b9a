package com.valbefen.search;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.HomeActivityNew;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the search-area tests share: a signed-in Home and the texts a list shows as it is scrolled. */
final class Screens {
    private Screens() {
    }

    /** Home opened by the seed user, with its category and spokesperson lists loaded. */
    static HomeActivityNew signedInHome() {
        TestSupport.signIn();
        HomeActivityNew home = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        TestSupport.await("Home lists", () -> HomeActivityNew.listCategory.size() > 0
                && HomeActivityNew.listSpokesPersons.size() > 0);
        return home;
    }

    /** The text of view id in every row of the list, each scrolled into view ({@link TestSupport#shownRow}). */
    static List<String> shownTexts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(TestSupport.text(TestSupport.shownRow(list, i), id));
        }
        return out;
    }

    static List<String> titles(Activity fileList) {
        return shownTexts(fileList.findViewById(R.id.rvFile), R.id.txtFileName);
    }
}
