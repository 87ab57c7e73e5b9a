/*
 * Submits the suggestion form and checks validation, file attachment and the row the server
 * stores. open grants permissions through Steps.allow before the screen starts. attach picks the
 * library entry of the file field, checks that the started chooser offers PDF documents, and
 * answers it with a sized file from the cache folder. One test sends a complete suggestion with a
 * small PDF and waits for the screen to finish; the other walks each field error in turn and shows
 * that an unreadable or too-large file leaves the field empty.
 */
package com.valbefen.profile;

import static com.valbefen.TestSupport.error;
import static com.valbefen.TestSupport.text;
import static com.valbefen.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.SuggestionsActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 23: a suggestion with the state and district pickers and an optional file of at most 20 MB. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    private static SuggestionsActivity open() {
        // Permissions are granted before setup, so the screen is built with them already in place.
        Steps.allow();
        return Robolectric.buildActivity(SuggestionsActivity.class).setup().get();
    }

    private static void attach(SuggestionsActivity a, String name, long size) throws Exception {
        Steps.choose(a, R.id.edtFile, 0); // "Choose From Library"
        // The started activity is a chooser whose EXTRA_INTENT holds the real picker; peek leaves
        // it queued so that Steps.answer can still take it.
        Intent picker = shadowOf(a).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue("the picker offers documents", ClipDescription.compareMimeTypes("application/pdf", picker.getType()));
        Steps.answer(a, Uri.fromFile(Steps.file(a, name, size)));
    }

    @Test
    public void suggestionWithFileIsStoredAndScreenCloses() throws Exception {
        SuggestionsActivity a = open();
        type(a, R.id.edtName, "Asha Pillai");
        type(a, R.id.edtEmail, "asha@example.com");
        type(a, R.id.edtMobile, "9000000701");
        type(a, R.id.edtSuggestion, "More regional press notes");
        Steps.pick(a, R.id.edtState, "Karnataka");
        Steps.pick(a, R.id.edtCity, "Mysuru");
        attach(a, "idea.pdf", 1000);
        assertEquals("idea.pdf", text(a, R.id.edtFile));

        a.findViewById(R.id.txtSubmit).performClick();
        // The test waits until the activity is finishing before it reads the stored row.
        TestSupport.await("the screen to close", a::isFinishing);

        JSONObject row = TestSupport.storedRow("suggestions", "suggestion", "More regional press notes");
        assertEquals("Mysuru", row.getString("city"));
        // The stored row keeps the original file name along with the chosen district.
        assertEquals("idea.pdf", row.getString("file_org_name"));
        assertEquals("Thank you, your suggestion has been submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validationAndOversizedOrUnreadableFileLeftOut() throws Exception {
        SuggestionsActivity a = open();
        View submit = a.findViewById(R.id.txtSubmit);
        submit.performClick();
        assertEquals("Please enter your name", error(a, R.id.inputUserName));
        type(a, R.id.edtName, "Asha");
        type(a, R.id.edtEmail, "asha.example.com");
        submit.performClick();
        assertEquals("Please enter valid email Id", error(a, R.id.inputEmail));
        type(a, R.id.edtEmail, "asha@example.com");
        type(a, R.id.edtMobile, "900000070");
        submit.performClick();
        assertEquals("Please enter valid mobile number", error(a, R.id.inputMobile));
        type(a, R.id.edtMobile, "9000000702");
        submit.performClick();
        assertEquals("Please enter your suggestion", error(a, R.id.inputSuggestion));
        type(a, R.id.edtSuggestion, "Larger files please");
        submit.performClick();
        assertEquals("please select state / UT", error(a, R.id.inputState));

        attach(a, "notes.pdf", 1000);
        // A valid file is attached first, so the unreadable choice below is shown to clear a field
        // that was already filled.
        Steps.choose(a, R.id.edtFile, 0);
        Steps.answer(a, Uri.parse("content://com.example.drive/document/notes")); // its app cannot hand it over
        assertEquals("", text(a, R.id.edtFile));
        attach(a, "notes.pdf", 1000);
        // 21 MB is just over the 20 MB limit: 21 × 1024 × 1024 = 22,020,096 bytes, cheap to make
        // because the tail is sparse. The refusal both shows a toast and clears the notes.pdf
        // attached just before.
        attach(a, "huge.pdf", 21L * 1024 * 1024);
        assertEquals("Please select less then 20Mb file size.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.edtFile));
        Steps.pick(a, R.id.edtState, "Rajasthan");
        Steps.pick(a, R.id.edtCity, "Kota");
        submit.performClick();
        TestSupport.await("the screen to close", a::isFinishing);
        // The stored file column is empty, so no file was sent with this suggestion.
        assertEquals("", TestSupport.storedRow("suggestions", "suggestion", "Larger files please").getString("file"));
    }
}
