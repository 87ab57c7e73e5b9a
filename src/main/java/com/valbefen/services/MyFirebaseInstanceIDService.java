/*
 * Stores the device's Firebase instance token in the session whenever Firebase reports a refreshed
 * token. onTokenRefresh builds a SessionManager, reads and logs the current token, and saves it
 * only when it is non-empty; any exception, including calling length() on a null token, is caught
 * and printed.
 */
package com.valbefen.services;

import android.util.Log;

import com.valbefen.utils.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    private SessionManager sessionManager;

    @Override
    public void onTokenRefresh() {
        try {
            sessionManager = new SessionManager(this);
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.e("<><>GcmTokenDeviceId", "onTokenRefresh: "+token);
            if (token.length() > 0) {
                sessionManager.setTokenId(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
