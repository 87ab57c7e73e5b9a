/*
 * Covers two signed-in account screens: changing the password on UpdateProfileActivity's second
 * tab, and sending a contact-change request from ChangeProfileDataActivity. Each test creates its
 * own server user with TestSupport.newUser, signs in as that user and fills the forms. The checks
 * run in order: local validation first, then server refusals, then success.
 */
package com.valbefen.account;

import static com.valbefen.TestSupport.error;
import static com.valbefen.TestSupport.text;
import static com.valbefen.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.activity.ChangeProfileDataActivity;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.activity.LoginActivity;
import com.valbefen.activity.UpdateProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: change password (UpdateProfileActivity tab 1) and the contact-change request. */
public class ProfileAccountTest extends AccountTest {
    /** UpdateProfileActivity as the drawer opens it; checks the tab the extra selects. */
    private static UpdateProfileActivity openProfile(boolean isForUpdate) {
        UpdateProfileActivity profile = open(UpdateProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UpdateProfileActivity.class).putExtra("isForUpdate", isForUpdate));
        // true must land on tab 0 and false on tab 1, which is how the drawer's two entries open
        // this screen.
        assertEquals(isForUpdate ? 0 : 1, ((ViewPager) profile.findViewById(R.id.viewpager)).getCurrentItem());
        return profile;
    }

    @Test
    public void changePasswordSendsDigestsAndTheNewPasswordSignsIn() throws Exception {
        JSONObject user = TestSupport.newUser("account.password@example.com", "7411000002");
        signIn(user, user.getString("email"));
        UpdateProfileActivity profile = openProfile(false);
        // "abcd" has four characters, one short of the five-character minimum. The form refuses it
        // without sending a request, so no settle() is needed.
        type(profile, R.id.edtCurrentPassword, user.getString("plain_password"));
        type(profile, R.id.edtNewPassword, "abcd");
        profile.findViewById(R.id.txtChangePassword).performClick();
        assertEquals("New password should be minimum 5 character long", error(profile, R.id.inputNewPassword));

        // A new password of valid length with a wrong current password reaches the server, and the
        // server's refusal appears in the snackbar.
        type(profile, R.id.edtCurrentPassword, "wrong-password");
        type(profile, R.id.edtNewPassword, "fresh-pass-1");
        profile.findViewById(R.id.txtChangePassword).performClick();
        settle();
        assertEquals("Your current password is incorrect", snackbar(profile));

        type(profile, R.id.edtCurrentPassword, user.getString("plain_password"));
        profile.findViewById(R.id.txtChangePassword).performClick();
        settle();
        assertEquals("Password changed successfully", snackbar(profile));
        // On success the new-password field is emptied.
        assertEquals("", text(profile, R.id.edtNewPassword));

        // Signing in with the new password and reaching Home proves the server stored it.
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.edtEmail, "account.password@example.com");
        type(login, R.id.edtPassword, "fresh-pass-1");
        login.findViewById(R.id.txtSignIn).performClick();
        settle();
        TestSupport.started(login, HomeActivityNew.class);
    }

    @Test
    public void contactChangeRequestIsStoredAndDoneCloses() throws Exception {
        JSONObject user = TestSupport.newUser("account.contact@example.com", "7411000003");
        signIn(user, user.getString("email"));
        // Tapping ivChangeEmail on tab 0 passes the current email and mobile as extras, and these
        // prefill the change screen.
        Intent next = tap(openProfile(true), R.id.ivChangeEmail, ChangeProfileDataActivity.class);
        assertEquals("account.contact@example.com 7411000003", next.getStringExtra("email") + " " + next.getStringExtra("mobile"));
        ChangeProfileDataActivity change = open(ChangeProfileDataActivity.class, next);
        assertEquals("account.contact@example.com", text(change, R.id.edtEmail));

        // The form rejects a five-digit mobile locally, before any request.
        type(change, R.id.edtMobile, "74110");
        change.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Please enter valid mobile number", error(change, R.id.inputMobile));
        // The server refuses an email already held by a seed user and shows a toast.
        type(change, R.id.edtEmail, "user@example.com");
        type(change, R.id.edtMobile, "7411000004");
        change.findViewById(R.id.txtSubmit).performClick();
        settle();
        assertEquals("This email address is already registered", ShadowToast.getTextOfLatestToast());

        type(change, R.id.edtEmail, "account.contact.new@example.com");
        // While the network drops, the submit fails with the no-internet toast. The same form is
        // then sent again once the network is back.
        TestSupport.networkDrops(() -> {
            change.findViewById(R.id.txtSubmit).performClick();
            settle();
        });
        assertEquals(change.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
        change.findViewById(R.id.txtSubmit).performClick();
        settle();
        assertEquals("Your request to change the contact details has been sent", snackbar(change));
        // The newest request is the last element of contact_requests; it holds the user's id with
        // the new email and phone.
        JSONArray requests = TestSupport.serverState().getJSONArray("contact_requests");
        JSONObject stored = requests.getJSONObject(requests.length() - 1);
        assertEquals(user.getInt("id") + " account.contact.new@example.com 7411000004",
                stored.getInt("user_id") + " " + stored.getString("email") + " " + stored.getString("phone"));
        // Only a request is stored, so the session still has the old email.
        assertEquals("account.contact@example.com", session().getEmail());
        assertFalse(change.isFinishing());
        // The screen stays open until the snackbar's action button is tapped.
        change.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertTrue(change.isFinishing());
    }
}
