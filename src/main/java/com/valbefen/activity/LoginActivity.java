/*
 * Signs a user in with an email or contact number and a password, and also links to skip, password
 * reset and sign-up screens. A sign-in tap checks connectivity and that both fields are filled. A
 * background task then posts the credentials with the stored device token and copies the returned
 * user into a LoginResponse. On success, onPostExecute saves that user through SessionManager,
 * clears the task's activities and opens the home screen; otherwise it shows the server or
 * no-internet message as a toast. loginResponse is shared between the task's callbacks and is
 * replaced each time a request starts.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.valbefen.R;
import com.valbefen.getset.LoginResponse;
import com.valbefen.textutils.CustomTextInputLayout;
import com.valbefen.textutils.RegularEditText;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitsutils.MitsUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private ImageView ivLogo;
    private LinearLayout llLoading, llMain;
    private RegularTextView tvLoading;
    private RegularEditText edtEmail, edtPassword;
    private RegularTextView txtSignIn;
    private TextView txtSignUp, tvForgotPassword, txtSkip;
    private CustomTextInputLayout inputEmail, inputPassword;

    private Activity activity;
    private SessionManager sessionManager;
    /**
     * Recreated in onPreExecute for each request, filled in doInBackground and read in
     * onPostExecute; one task runs these three callbacks in that order.
     */
    private LoginResponse loginResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must be assigned before SessionManager is built and before the listeners use it.
        activity = this;
        sessionManager = new SessionManager(activity);
        initViews();
        onClicks();

    }

    public void initViews() {
        try {
            llMain = findViewById(R.id.llMain);
            llLoading = findViewById(R.id.llLoading);
            tvLoading = findViewById(R.id.tvLoading);
            ivLogo = findViewById(R.id.ivLogo);
            inputEmail = findViewById(R.id.inputEmail);
            edtEmail = findViewById(R.id.edtEmail);
            inputPassword = findViewById(R.id.inputPassword);
            edtPassword = findViewById(R.id.edtPassword);
            txtSignIn = findViewById(R.id.txtSignIn);
            txtSkip = findViewById(R.id.txtSkip);
            txtSignUp = findViewById(R.id.txtSignUp);
            tvForgotPassword = findViewById(R.id.tvForgotPassword);
            // Sets the default font and then masks the typed characters with a password
            // transformation.
            edtPassword.setTypeface(Typeface.DEFAULT);
            edtPassword.setTransformationMethod(new PasswordTransformationMethod());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClicks() {
        txtSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An offline tap shows a snackbar anchored on the sign-in view and skips
                    // validation.
                    if (sessionManager.isNetworkAvailable()) {
                        if (checkValidation()) {
                            AppUtils.hideKeyboard(edtPassword, activity);
                            // Both values are trimmed before sending, so leading or trailing
                            // spaces in the password are dropped too.
                            apiTaskLogin(edtEmail.getText().toString().trim(), edtPassword.getText().toString().trim());
                        }
                    } else {
                        AppUtils.noInternetSnakeBar(activity, txtSignIn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip opens the home screen without finishing this one, so login stays in the
                // back stack below it.
                startActivity(new Intent(activity, HomeActivityNew.class));
                AppUtils.startActivityAnimation(activity);
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ForgotPasswordActivity.class));
                AppUtils.startActivityAnimation(activity);
            }
        });
        txtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SignUpActivity.class));
                AppUtils.startActivityAnimation(activity);
            }
        });
    }

    /**
     * Returns false when either field is blank after trimming. Email is checked first, so at most
     * one error is set per call; for example, if both fields are empty, only the email field is
     * marked.
     */
    private boolean checkValidation() {
        boolean ret = true;
        try {

            if (edtEmail.getText().toString().trim().length() == 0) {
                inputEmail.setError("Please enter email / contact number.");
                ret = false;
            } else if (edtPassword.getText().toString().trim().length() == 0) {
                inputPassword.setError(activity.getString(R.string.empty_password));
                ret = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // removeError is applied to both fields on every call, whatever the result.
        AppUtils.removeError(edtEmail, inputEmail);
        AppUtils.removeError(edtPassword, inputPassword);
        return ret;
    }

    /**
     * Api call for log in.
     *
     * @param email    as per user input.
     * @param password as per input.
     */
    private void apiTaskLogin(final String email, final String password) {
        try {
            new AsyncTask<Void, Void, Void>() {
                // message and status belong to this task instance and carry the result from the
                // background thread to onPostExecute.
                String message = "";
                int status = 0;

                @Override
                protected void onPreExecute() {
                    llLoading.setVisibility(View.VISIBLE);
                    // A fresh object for each request, so values from an earlier attempt do not
                    // carry into this one.
                    loginResponse = new LoginResponse();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        String url = ApiUtils.LOGIN;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("apiId", ApiUtils.API_ID);
                        params.put("device_type", ApiUtils.DEVICE_TYPE);
                        params.put("email", email);
                        params.put("password", password);
                        // The device token is read from the session store at request time.
                        params.put("device_token", sessionManager.getTokenId());
                        params.put("from_app", ApiUtils.FROM_APP);

                        // Mask the password before logging the request parameters
                        HashMap<String, String> logParams = new HashMap<>(params);
                        logParams.put("password", "***");
                        Log.e("<><> LOGIN PARAM :", logParams.toString());

                        // A blocking network call, which is allowed here because doInBackground
                        // runs off the main thread.
                        String serviceResponse = MitsUtils.readJSONServiceUsingPOST(url, params);
                        // If the service returns null, new JSONObject throws. The catch below
                        // then leaves status at 0, and the failure toast shows the no-internet
                        // message.
                        Log.e("<><> LOGIN RES :", serviceResponse);

                        JSONObject jsonObject = new JSONObject(serviceResponse);
                        status = AppUtils.getValidAPIIntegerResponse(jsonObject.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jsonObject.getString("message"));

                        // User fields are copied only when success is 1 and a "user" object is
                        // present. Each field is read with getString, so a missing key throws
                        // after status is already 1. The catch below sets status back to 0, so no
                        // session is created from a partly read user.
                        if (status == 1) {
                            // If success is 1 but there is no "user" object, loginResponse keeps
                            // the values of a freshly built instance, and the session is still
                            // created from them.
                            if (jsonObject.has("user")) {

                                JSONObject jsonUser = jsonObject.getJSONObject("user");
                                loginResponse.setId(AppUtils.getValidAPIStringResponse(jsonUser.getString("id")));
                                loginResponse.setFull_name(AppUtils.getValidAPIStringResponse(jsonUser.getString("fullname")));
                                loginResponse.setEmail(AppUtils.getValidAPIStringResponse(jsonUser.getString("email")));
                                loginResponse.setPhone(AppUtils.getValidAPIStringResponse(jsonUser.getString("phone")));
                                loginResponse.setUser_type(AppUtils.getValidAPIStringResponse(jsonUser.getString("user_type")));
                                loginResponse.setProfile_pic(AppUtils.getValidAPIStringResponse(jsonUser.getString("profile_pic")));
                                loginResponse.setPosition(AppUtils.getValidAPIStringResponse(jsonUser.getString("position")));
                                loginResponse.setAccount_type(AppUtils.getValidAPIStringResponse(jsonUser.getString("account_type")));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Resets status, because it may already be 1 when reading a user field
                        // throws.
                        status = 0;
                        message = activity.getString(R.string.no_internet_message);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    llLoading.setVisibility(View.GONE);

                    try {
                        if (status == 1) {
                            // The session is saved before navigation, so anything the home screen
                            // reads from SessionManager is already stored.
                            sessionManager.createLoginSession(loginResponse.getId(), loginResponse.getEmail(), loginResponse.getFull_name(), loginResponse.getPhone(),
                                    loginResponse.getUser_type(), loginResponse.getProfile_pic());
                            sessionManager.savePosition(loginResponse.getPosition());
                            sessionManager.saveLoginUserType(loginResponse.getAccount_type());
                            activity.finish();
                            // finishAffinity closes this activity and every activity below it in
                            // the same task, so pressing back from home does not return to login.
                            ActivityCompat.finishAffinity(activity);
                            // Starting an activity from a finishing one still launches it, so home
                            // opens as the new screen.
                            startActivity(new Intent(activity, HomeActivityNew.class));
                            AppUtils.startActivityAnimation(activity);

                        } else {
                            AppUtils.showToast(activity, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onPostExecute(aVoid);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Finishes before super, which then runs its own default back handling.
        finish();
        super.onBackPressed();
    }
}
