/*
 * Lets a user ask for a password reset by email. The submit button checks connectivity and
 * validates the email field, then hides the keyboard and starts a background POST with the trimmed
 * address. The response's success flag decides what happens next: on success the server message is
 * shown in a toast and the screen closes, otherwise the screen stays open with a snackbar.
 * initView must run before onClicks, because the click listener and the task both read the view
 * fields it fills.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valbefen.R;
import com.valbefen.textutils.CustomTextInputLayout;
import com.valbefen.textutils.RegularEditText;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitsutils.MitsUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private ImageView ivLogo;
    /**
     * llLoading is the overlay shown while the request runs, and it is also the anchor view for
     * the snackbars on this screen.
     */
    private LinearLayout llLoading, llMain, llRetry, llNoInternet;
    private TextView tvLoading;
    private RegularEditText edtEmail;
    private RegularTextView btnSubmit, txtTitle;
    private CustomTextInputLayout inputEmail;

    /**
     * Holds this instance so the anonymous listener and the AsyncTask can use it as a context.
     */
    private Activity activity;
    private SessionManager sessionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so the screen stays open even if
        // setup stops part way.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_forgot_password);

            // Must be assigned before SessionManager is built and before onClicks, since both use
            // it.
            activity = ForgotPasswordActivity.this;
            sessionManager = new SessionManager(activity);
            initView();
            onClicks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClicks() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Connectivity is checked before validation, so an offline tap shows only a
                    // toast and sets no field errors.
                    if (sessionManager.isNetworkAvailable()) {
                        if (checkValidation()) {
                            // This second check runs after validation; if the connection drops in
                            // between, a snackbar on llLoading is shown instead of the toast.
                            if (sessionManager.isNetworkAvailable()) {
                                AppUtils.hideKeyboard(edtEmail, activity);
                                forgotPasswordAsync(edtEmail.getText().toString().trim());
                            } else {
                                AppUtils.showSnackBar(activity, llLoading, getString(R.string.no_internet_message));
                            }
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void initView() {
        try {
            ivLogo = findViewById(R.id.ivLogo);
            llLoading = findViewById(R.id.llLoading);
            tvLoading = findViewById(R.id.tvLoading);
            llMain = findViewById(R.id.llMain);
            inputEmail = findViewById(R.id.inputEmail);
            edtEmail = findViewById(R.id.edtEmail);
            btnSubmit = findViewById(R.id.btnSubmit);
            txtTitle = findViewById(R.id.txtTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the email text is non-empty and passes MitsUtils.isValidateEmail. At
     * most one error is set, and the empty case is checked first. The empty test uses the
     * untrimmed length, while the format check uses the trimmed text.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (edtEmail.getText().toString().length() == 0) {
            inputEmail.setError(activity.getString(R.string.empty_email));
            ret = false;
        } else if (!MitsUtils.isValidateEmail(edtEmail.getText().toString().trim())) {
            inputEmail.setError(activity.getString(R.string.invalid_email));
            ret = false;
        }
        // Runs on every call, whether validation passed or not.
        AppUtils.removeError(edtEmail, inputEmail);
        return ret;
    }


    /**
     * The request runs on a background AsyncTask. If the request or the parsing throws, status
     * keeps its default of 0 and message becomes the no-internet text, so onPostExecute shows the
     * failure snackbar with that message.
     */
    private void forgotPasswordAsync(final String email) {
        try {

            new AsyncTask<Void, Void, Void>() {
                // status and message live on the task instance: doInBackground writes them and
                // onPostExecute reads them after it finishes.
                private int status = 0;
                private String message = "";

                @Override
                protected void onPreExecute() {
                    // Shown before the background work starts and hidden again in onPostExecute on
                    // both outcomes.
                    llLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    String url = ApiUtils.FORGOT_PASSWORD;
                    try {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("apiId", ApiUtils.API_ID);
                        params.put("email", email);
                        params.put("from_app", ApiUtils.FROM_APP);

                        Log.e("forgotPassword PARA", params.toString());

                        String response_str = MitsUtils.readJSONServiceUsingPOST(url, params);

                        Log.e("forgotPassword Response", "" + response_str);

                        try {

                            JSONObject json_main_obj = new JSONObject(response_str);
                            // Both keys are read with getString, so a missing key throws into the
                            // catch below, which sets the no-internet message. If "success" is
                            // read but "message" is missing, status is already set.
                            status = AppUtils.getValidAPIIntegerResponse(json_main_obj.getString("success"));
                            message = AppUtils.getValidAPIStringResponse(json_main_obj.getString("message"));


                        } catch (Exception e) {
                            e.printStackTrace();
                            message = activity.getString(R.string.no_internet_message);
                        }
                    } catch (Exception e) {
                        // If building the request or the POST itself throws, this catch leaves
                        // message as "" and status as 0, so onPostExecute shows a snackbar with an
                        // empty message.
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    llLoading.setVisibility(View.GONE);
                    // Only a status of 1 counts as success; any other value, including the default
                    // 0, goes to the snackbar branch.
                    if (status == 1) {
                        try {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            // The field is cleared before finish closes this screen, while the
                            // toast has already been queued.
                            edtEmail.setText("");
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        AppUtils.showSnackBar(activity, llLoading, message);
                    }
                }
            }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes and plays the exit animation first; super.onBackPressed then runs its own
        // default back handling.
        try {
            activity.finish();
            AppUtils.finishActivityAnimation(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }
}
