package com.valbefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.valbefen.activity.HomeActivityNew;

/**
 * Keeps the signed-in user's details in SharedPreferences, so they survive restarts. Every getter
 * returns "" when its value was never stored. The push token is a device value: it is kept when
 * the user signs out, because it is also sent for guests.
 */
public class SessionManager {

    private static final String PREF_NAME = "ValbefenSession";

    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_CONTACT_NUMBER = "contact_number";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_PROFILE_IMAGE = "profile_image";
    private static final String KEY_POSITION = "position";
    private static final String KEY_LOGIN_USER_TYPE = "login_user_type";
    private static final String KEY_TOKEN_ID = "token_id";

    /**
     * Message sent to HomeActivityNew's handler after signing out; it re-applies the signed-out
     * drawer state and rebuilds the dashboard tiles.
     */
    private static final int MSG_SESSION_REFRESH = 111;

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        // The application context keeps a service or activity from being held by this object.
        Context appContext = null;
        try {
            appContext = context.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = appContext != null ? appContext : context;
        this.pref = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user returned by the login request and marks the session as signed in.
     */
    public void createLoginSession(String id, String email, String fullName, String phone, String userType, String profilePic) {
        pref.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString(KEY_USER_ID, valueOf(id))
                .putString(KEY_EMAIL, valueOf(email))
                .putString(KEY_USER_NAME, valueOf(fullName))
                .putString(KEY_CONTACT_NUMBER, valueOf(phone))
                .putString(KEY_USER_TYPE, valueOf(userType))
                .putString(KEY_PROFILE_IMAGE, valueOf(profilePic))
                .commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * Clears the signed-in user's values. The push token stays, since it belongs to the device.
     * When the home screen is alive it is told to show the signed-out state.
     */
    public void logoutUser() {
        String token = getTokenId();
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        if (token.length() > 0) {
            editor.putString(KEY_TOKEN_ID, token);
        }
        editor.commit();

        try {
            if (HomeActivityNew.handler != null) {
                Message message = Message.obtain();
                message.what = MSG_SESSION_REFRESH;
                HomeActivityNew.handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when there is an active network that is connected.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getUserId() {
        return getString(KEY_USER_ID);
    }

    public String getUserType() {
        return getString(KEY_USER_TYPE);
    }

    public void saveUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }

    public String getUserName() {
        return getString(KEY_USER_NAME);
    }

    public void saveEmail(String email) {
        putString(KEY_EMAIL, email);
    }

    public String getEmail() {
        return getString(KEY_EMAIL);
    }

    public void saveContactNumber(String contactNumber) {
        putString(KEY_CONTACT_NUMBER, contactNumber);
    }

    public String getContactNumber() {
        return getString(KEY_CONTACT_NUMBER);
    }

    public void saveProfileImage(String profileImage) {
        putString(KEY_PROFILE_IMAGE, profileImage);
    }

    public String getProfileImage() {
        return getString(KEY_PROFILE_IMAGE);
    }

    public void savePosition(String position) {
        putString(KEY_POSITION, position);
    }

    public String getPosition() {
        return getString(KEY_POSITION);
    }

    /**
     * Stores the account type sent with the login response.
     */
    public void saveLoginUserType(String loginUserType) {
        putString(KEY_LOGIN_USER_TYPE, loginUserType);
    }

    public void setTokenId(String tokenId) {
        putString(KEY_TOKEN_ID, tokenId);
    }

    public String getTokenId() {
        return getString(KEY_TOKEN_ID);
    }

    private void putString(String key, String value) {
        pref.edit().putString(key, valueOf(value)).commit();
    }

    private String getString(String key) {
        String value = pref.getString(key, "");
        return value == null ? "" : value;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
