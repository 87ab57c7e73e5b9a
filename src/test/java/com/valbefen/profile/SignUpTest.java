/*
 * Fills in the sign-up screen as a user would and checks the outcome both on screen and in the
 * server's stored rows. The Steps helpers do the taps: pick waits for loading and chooses a state
 * or district in the picker dialog, choose taps an entry of a field's list dialog, and answer
 * returns a chosen file to the picker the screen started. One test registers with a PDF letter and
 * follows the snackbar to login. Another attaches image letters. The third walks the field checks
 * in order before the server refuses a known email and the network fails.
 */
package com.valbefen.profile;

import static com.valbefen.TestSupport.error;
import static com.valbefen.TestSupport.text;
import static com.valbefen.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.LoginActivity;
import com.valbefen.activity.SignUpActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: sign up with the state and district pickers and an optional media letter. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    private static SignUpActivity open() {
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    @Test
    public void registersWithLetterThenLoginOpens() throws Exception {
        SignUpActivity a = open();
        // The password field is hidden on this screen, and the test never types a password.
        assertEquals(View.GONE, a.findViewById(R.id.inputPassword).getVisibility());
        // The state is picked before the district; pick waits for the loading panel to hide before
        // each tap.
        Steps.pick(a, R.id.edtState, "Kerala");
        Steps.pick(a, R.id.edtCity, "Ernakulam");
        type(a, R.id.edtFirstName, "Meera Das");
        type(a, R.id.edtEmail, "meera.signup@example.com");
        type(a, R.id.edtPhone, "9000000601");
        // Permissions are granted before the media field is used, so that answer finds a started
        // picker to reply to.
        Steps.allow();
        Steps.choose(a, R.id.edtMedia, 1); // "Select PDF"
        // The 200-byte file begins with a PDF header and is padded to size; the field then shows
        // only the file name.
        Steps.answer(a, Uri.fromFile(Steps.file(a, "letter.pdf", 200)));
        assertEquals("letter.pdf", text(a, R.id.edtMedia));

        a.findViewById(R.id.txtSignUp).performClick();
        // An emptied email field marks a finished registration, and await polls until it is empty.
        TestSupport.await("registration", () -> text(a, R.id.edtEmail).isEmpty());

        // The server's record is looked up by email, so the chosen district and the stored name of
        // the uploaded letter can be checked.
        JSONObject user = TestSupport.storedRow("users", "email", "meera.signup@example.com");
        assertEquals("Ernakulam", user.getString("city"));
        assertTrue(user.getString("letter_file").endsWith("letter.pdf"));
        // Success shows a snackbar whose action button opens login and finishes this screen.
        View login = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        login.performClick();
        assertTrue(a.isFinishing());
        TestSupport.started(a, LoginActivity.class);
    }

    @Test
    public void imageLetterFromTheGalleryIsAttachedAndAnUnreadableOneIsNot() throws Exception {
        SignUpActivity a = open();
        Steps.allow();
        Steps.choose(a, R.id.edtMedia, 0); // "Images"
        Steps.answer(a, Uri.fromFile(Steps.file(a, "letter.jpg", 300)));
        assertEquals("letter.jpg", text(a, R.id.edtMedia));
        // A second choice replaces the first: a content URI whose provider cannot be opened clears
        // the field instead of keeping the earlier file name.
        Steps.choose(a, R.id.edtMedia, 0);
        Steps.answer(a, Uri.parse("content://com.example.drive/document/scan")); // its app cannot hand it over
        assertEquals("", text(a, R.id.edtMedia));
    }

    @Test
    public void validationThenServerRefusal() throws Exception {
        SignUpActivity a = open();
        View signUp = a.findViewById(R.id.txtSignUp);
        // Each tap stops at the first failing field, in the order name, email, phone, state, so
        // fixing one field exposes the next error.
        signUp.performClick();
        assertEquals(a.getString(R.string.empty_firstname), error(a, R.id.inputFirstName));
        type(a, R.id.edtFirstName, "Ravi");
        type(a, R.id.edtEmail, "ravi@");
        signUp.performClick();
        assertEquals(a.getString(R.string.invalid_email), error(a, R.id.inputEmail));
        type(a, R.id.edtEmail, "user@example.com");
        // A five-digit phone number is refused as invalid.
        type(a, R.id.edtPhone, "98765");
        signUp.performClick();
        assertEquals(a.getString(R.string.enter_valid_mobile), error(a, R.id.inputPhone));
        type(a, R.id.edtPhone, "9000000602");
        signUp.performClick();
        assertEquals("please select state/UT.", error(a, R.id.inputState));

        Steps.pick(a, R.id.edtState, "Punjab");
        Steps.pick(a, R.id.edtCity, "Amritsar");
        signUp.performClick();
        // The server's answer arrives after the click returns; await waits for any toast, whose
        // text must then be the duplicate-email message.
        TestSupport.await("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email address is already registered", ShadowToast.getTextOfLatestToast());
        // A refused registration keeps the form's contents and stores no user with this phone
        // number.
        assertEquals("Ravi", text(a, R.id.edtFirstName));
        assertNull(TestSupport.storedRow("users", "phone", "9000000602"));

        String offline = a.getString(R.string.no_internet_message);
        // The submit inside this block must end in the no-internet toast.
        TestSupport.networkDrops(() -> {
            signUp.performClick();
            TestSupport.await("the failure", () -> offline.equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
