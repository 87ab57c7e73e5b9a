/*
 * Drives LoginActivity and ForgotPasswordActivity against the test server. Login is opened from a
 * signed-out Home's Login entry, so the intent under test is the one Home builds. Local checks,
 * such as empty fields or a malformed email, are asserted right after the tap because they send
 * nothing. settle() follows only the taps that reach the server.
 */
package com.valbefen.account;

import static com.valbefen.TestSupport.error;
import static com.valbefen.TestSupport.text;
import static com.valbefen.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.ForgotPasswordActivity;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.LoginActivity;
import com.valbefen.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 7: sign in from Home's "Login", and the forgot-password screen reached from it. */
public class SignInTest extends AccountTest {
    /** Home (signed out) → "Login" → LoginActivity, as the app opens it. */
    private static LoginActivity openLogin() {
        // Home opens first, its Login tap returns the started intent, and that intent opens
        // LoginActivity.
        return open(LoginActivity.class, tap(open(HomeActivityNew.class, null), R.id.llLogin, LoginActivity.class));
    }

    @Test
    public void phoneAndPasswordSignInStoresSessionClearsTaskAndOpensSignedInHome() {
        LoginActivity login = openLogin();
        EditText field = login.findViewById(R.id.edtEmail);
        // The email field uses the app's medium font asset.
        assertEquals("fonts/Medium.ttf", shadowOf(field.getTypeface()).getFontDescription().getFamilyName());
        // A contact number works as the sign-in identifier: seed user 1 has 9876543210 with the
        // password secret1.
        type(login, R.id.edtEmail, "9876543210");
        type(login, R.id.edtPassword, "secret1");
        login.findViewById(R.id.txtSignIn).performClick();
        settle();
        SessionManager session = session();
        assertTrue(session.isLoggedIn());
        // Four session fields are joined into one string: id 1, the account's email, the typed
        // number and user type 2.
        assertEquals("1 user@example.com 9876543210 2", session.getUserId() + " " + session.getEmail() + " "
                + session.getContactNumber() + " " + session.getUserType());
        // Login finishes itself and starts Home, which shows the signed-in tiles and the stored
        // user name.
        assertTrue(login.isFinishing());
        HomeActivityNew home = open(HomeActivityNew.class, TestSupport.started(login, HomeActivityNew.class));
        assertTrue(tiles(home).contains("Search by"));
        assertEquals(session.getUserName(), text(home, R.id.txtUserName));
    }

    @Test
    public void offlineEmptyFieldsAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = openLogin();
        ConnectivityManager connectivity = login.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the screen refuses before sending anything and says so in a
        // snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(login, R.id.edtEmail, "user@example.com");
        type(login, R.id.edtPassword, "secret1");
        login.findViewById(R.id.txtSignIn).performClick();
        settle();
        assertEquals(login.getString(R.string.no_internet_message), snackbar(login));
        assertFalse(session().isLoggedIn());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With a network present but the request dropped, the same message comes as a toast
        // instead of a snackbar.
        TestSupport.networkDrops(() -> {
            login.findViewById(R.id.txtSignIn).performClick();
            settle();
        });
        assertEquals(login.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
        assertFalse(session().isLoggedIn());

        // Clearing the email brings the empty-field error, and typing again clears that error
        // before any tap.
        type(login, R.id.edtEmail, "");
        login.findViewById(R.id.txtSignIn).performClick();
        assertEquals("Please enter email / contact number.", error(login, R.id.inputEmail));
        type(login, R.id.edtEmail, "user@example.com");
        assertNull(error(login, R.id.inputEmail));
        // A single space counts as an empty password.
        type(login, R.id.edtPassword, " ");
        login.findViewById(R.id.txtSignIn).performClick();
        assertEquals(login.getString(R.string.empty_password), error(login, R.id.inputPassword));

        // With valid fields but a wrong password, the server refuses, a toast says so and the
        // screen stays open.
        type(login, R.id.edtPassword, "not-the-password");
        login.findViewById(R.id.txtSignIn).performClick();
        settle();
        assertEquals("Invalid email/contact number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(session().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordMailsANewPasswordAndCloses() throws Exception {
        // The user is created first, so the request names a registered address.
        TestSupport.newUser("account.forgot@example.com", "7411000001");
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class,
                tap(openLogin(), R.id.tvForgotPassword, ForgotPasswordActivity.class));
        // The spaces around the email are dropped: the recorded mail goes to the bare address.
        type(forgot, R.id.edtEmail, " account.forgot@example.com ");
        forgot.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals("A new password has been sent to your email address", ShadowToast.getTextOfLatestToast());
        // On success the screen closes, and the server records a forgot_password mail for that
        // address.
        assertTrue(forgot.isFinishing());
        JSONArray mails = TestSupport.serverState().getJSONArray("mails");
        JSONObject mail = mails.getJSONObject(mails.length() - 1);
        assertEquals("account.forgot@example.com forgot_password", mail.getString("to_email") + " " + mail.getString("kind"));
    }

    @Test
    public void forgotPasswordRefusesEmptyBadAndUnknownEmail() {
        // The screen is opened directly with no intent, since none of these checks depend on
        // Login.
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, null);
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertEquals(forgot.getString(R.string.empty_email), error(forgot, R.id.inputEmail));
        // An address without an @ is refused as invalid before any request.
        type(forgot, R.id.edtEmail, "account.forgot-at-example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        assertEquals(forgot.getString(R.string.invalid_email), error(forgot, R.id.inputEmail));

        // A well-formed address that is not on the server reaches it; the refusal appears in a
        // snackbar and the screen stays open.
        type(forgot, R.id.edtEmail, "account.nobody@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals("No account is registered with this email address", snackbar(forgot));
        assertFalse(forgot.isFinishing());
    }
}
