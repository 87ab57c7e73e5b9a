/*
 * Pins small helper rules with fixed inputs: cleaning of API values, date conversion in seconds, a
 * digest, a password rule, a file name from a URL, and logout. Robolectric runs it because
 * SessionManager needs the application Context.
 */
package com.valbefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on in AppUtils, FileUtils and SessionManager. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void apiValuesMapNullAndJunk() {
        // Both null and the literal text "null" become an empty string; an integer falls back to 0
        // for empty or non-numeric text.
        assertEquals("", AppUtils.getValidAPIStringResponse(null));
        assertEquals("", AppUtils.getValidAPIStringResponse("null"));
        assertEquals("Doc", AppUtils.getValidAPIStringResponse("Doc"));
        assertEquals(1, AppUtils.getValidAPIIntegerResponse("1"));
        assertEquals(0, AppUtils.getValidAPIIntegerResponse(""));
        assertEquals(0, AppUtils.getValidAPIIntegerResponse("yes"));
    }

    @Test
    public void dateFilterValuesAreSecondsThatRoundTrip() {
        // The bound tells seconds from milliseconds: a date in this era is about 1.7e9 in seconds
        // but about 1.7e12 in milliseconds, and the value must also convert back to the same
        // label.
        String seconds = AppUtils.convertStringToTimestamp("19 Mar 2026", "dd MMM yyyy");
        assertTrue(Long.parseLong(seconds) < 100000000000L);
        assertEquals("19 Mar 2026", AppUtils.getDateCurrentTimeString(Long.parseLong(seconds), "dd MMM yyyy"));
        assertEquals("19/03/2026", AppUtils.universalDateConvert("19 Mar 2026", "dd MMM yyyy", "dd/MM/yyyy"));
    }

    @Test
    public void passwordDigestAndDownloadName() {
        assertEquals("e5e86212b9af265ceaa0d65f329d0f32", AppUtils.getMD5("secret1"));
        assertFalse(AppUtils.validPasswordChange("abcd"));
        // The name comes from the URL's path: the query after ? is dropped and %20 is decoded to a
        // space.
        assertEquals("a b.png", FileUtils.getName("http://localhost/files/a%20b.png?v=1&w=500"));
    }

    @Test
    public void logoutEndsTheSessionButKeepsThePushToken() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setTokenId("token-1");
        session.createLoginSession("7", "a@example.com", "A Reporter", "9000000007", "2", "");
        assertTrue(session.isLoggedIn());
        assertEquals("7", session.getUserId());

        // Logout clears the login flag and sets the user id to "", but the push token set before
        // login survives.
        session.logoutUser();

        assertFalse(session.isLoggedIn());
        assertEquals("", session.getUserId());
        assertEquals("token-1", session.getTokenId());
    }
}
