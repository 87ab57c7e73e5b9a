/*
 * Shows the splash screen: it initialises Firebase, stores the device's messaging token in the
 * session, plays a flip animation on the logo, and after five seconds replaces itself with
 * HomeActivityNew. onCreate runs the steps in order, StartAnimations starts the animation and then
 * calls goThrough to start the timer, and onDestroy cancels the timer if the screen closes first.
 */
package com.valbefen.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valbefen.R;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class SplashActivity extends AppCompatActivity {
    private Activity activity;
    private SessionManager sessionManager;
    private LinearLayout llSplash;
    private ImageView ivLogo;
    private CountDownTimer timer;
    private String gcmTokenDeviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            activity = SplashActivity.this;
            // Firebase is initialised before FirebaseInstanceId is asked for the token, because
            // that call needs a default FirebaseApp.
            FirebaseApp.initializeApp(this);
            sessionManager = new SessionManager(activity);

            llSplash = findViewById(R.id.llSplash);
            ivLogo = findViewById(R.id.ivLogo);

            gcmTokenDeviceId = FirebaseInstanceId.getInstance().getToken();
            Log.e("<><>GcmTokenDeviceId","SplashActivity: token present = " + (gcmTokenDeviceId != null));
            // A null or empty token leaves whatever id the session already held.
            if(gcmTokenDeviceId != null && gcmTokenDeviceId.length() > 0)
                sessionManager.setTokenId(gcmTokenDeviceId);

            StartAnimations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void StartAnimations() {
        try {
            // The loaded animator is cast to AnimatorSet. If that cast or the load throws, the
            // catch skips goThrough, so no timer starts.
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.anim.flip);
            anim.setTarget(ivLogo);
            anim.start();

            goThrough();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goThrough() {
        try {
            // The countdown is 5000 ms. The tick interval of 10000 ms is longer than that and
            // onTick is empty, so only onFinish does any work.
            timer = new CountDownTimer(5000, 10000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    // finish runs before Home is started, so the splash is not left under Home in
                    // the back stack.
                    finish();
                    try {
                        // Both branches open Home, so the login state does not change where the
                        // user goes here.
                        if (sessionManager.isLoggedIn()) {
                            startActivity(new Intent(activity, HomeActivityNew.class));
                            AppUtils.startActivityAnimation(activity);
                        }
                        else {
                            startActivity(new Intent(activity, HomeActivityNew.class));
                            AppUtils.startActivityAnimation(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Back closes the splash before the timer ends. The timer is cancelled with it, so Home
        // does not open after the user has left.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
