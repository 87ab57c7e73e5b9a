/*
 * Lets a signed-in user request a change of the email and mobile number shown on the profile.
 * onCreate reads both values from the intent extras and prefills the two fields, then onClicks
 * attaches validation to the submit button. Only input that passes validation reaches
 * changeProfileData, which posts the values with the session user id to
 * ApiUtils.UPDATE_CONTACT_INFO on a background thread while a loading overlay is shown. A
 * "success" of 1 clears the fields and shows a persistent snackbar whose Done action closes the
 * screen; any other outcome shows the message in a toast.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valbefen.R;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitsutils.MitsUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeProfileDataActivity extends AppCompatActivity {

    private Activity activity;
    private Toolbar toolbar;
    private SessionManager sessionManager;
    private LinearLayout llNavigation, llLoading;
    private RegularTextView txtTitle, txtSubmit;
    private EditText edtEmail, edtMobile;
    private TextInputLayout inputEmail, inputMobile;
    /**
     * Filled from the extras in onCreate; both must be non-null because initView reads their
     * lengths to place the cursor.
     */
    private String email = "", mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_profile_data);
        activity = this;
        sessionManager = new SessionManager(activity);
        // getExtras() is dereferenced directly, so the launching intent must carry extras with
        // both "email" and "mobile".
        email = getIntent().getExtras().getString("email");
        mobile = getIntent().getExtras().getString("mobile");
        initView();
        onClicks();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        llNavigation = findViewById(R.id.llNavigation);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Request to change profile details");
        txtSubmit = findViewById(R.id.txtSubmit);
        llLoading = findViewById(R.id.llLoading);
        inputEmail = findViewById(R.id.inputEmail);
        inputMobile = findViewById(R.id.inputMobile);
        edtEmail = findViewById(R.id.edtEmail);
        edtMobile = findViewById(R.id.edtMobile);
        edtEmail.setText(email);
        edtMobile.setText(mobile);
        // Places the cursor at the end of each prefilled value.
        edtEmail.setSelection(email.length());
        edtMobile.setSelection(mobile.length());

        AppUtils.removeError(edtEmail, inputEmail);
        AppUtils.removeError(edtMobile, inputMobile);
    }

    private void onClicks() {

        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                AppUtils.finishActivityAnimation(activity);
            }
        });

        // Checks run in order and stop at the first failure, which sets its error on the matching
        // layout: empty email, invalid email format, empty mobile, then length; e.g. "98765"
        // passes the empty check and fails the length check, so it gets "Please enter valid mobile
        // number". The length is counted on the trimmed text and must be exactly 10 characters; no
        // check limits it to digits.
        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before any error is shown.
                AppUtils.hideKeyboard(toolbar, activity);
                if (edtEmail.getText().toString().trim().equals("")) {
                    inputEmail.setError("Please enter your email Id");
                } else if (!AppUtils.emailValidator(edtEmail.getText().toString().trim())) {
                    inputEmail.setError("Please enter valid email Id");
                } else if (edtMobile.getText().toString().trim().equals("")) {
                    inputMobile.setError("Please enter your mobile number");
                } else if (edtMobile.getText().toString().trim().length() != 10) {
                    inputMobile.setError("Please enter valid mobile number");
                } else {
                    changeProfileData();
                }
            }
        });

    }

    private void changeProfileData() {
        // Runs on THREAD_POOL_EXECUTOR, so the request does not wait behind other AsyncTasks
        // queued on the default serial executor.
        new AsyncTask<Void, Void, Void>() {
            // Captured on the main thread when the task is created, so doInBackground uses these
            // copies and never reads the EditTexts off the UI thread.
            String email = edtEmail.getText().toString().trim();
            String mobile = edtMobile.getText().toString().trim();
            // If the request or parsing throws, success stays 0 and message becomes the
            // no-internet text. onPostExecute then shows it in the toast branch.
            int success = 0;
            String message = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading overlay stays visible until onPostExecute hides it, whichever way
                // the request ends.
                llLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                String apiURL = ApiUtils.UPDATE_CONTACT_INFO;
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("apiId", ApiUtils.API_ID);
                    map.put("from_app", ApiUtils.FROM_APP);
                    map.put("email", email);
                    map.put("phone", mobile);
                    // The user id comes from the stored session, not from the form.
                    map.put("user_id", sessionManager.getUserId());
                    // log only the parameter names, never the API id or contact data
                    Log.e("<><> ProfileData PARAM:", map.keySet().toString());
                    String result = MitsUtils.readJSONServiceUsingPOST(apiURL, map);
                    Log.e("<><> ProfileData RES :", result);
                    JSONObject jobj = new JSONObject(result);
                    // Both values go through the AppUtils helpers; only a parsed success of
                    // exactly 1 takes the success branch below.
                    success = AppUtils.getValidAPIIntegerResponse(jobj.getString("success"));
                    message = AppUtils.getValidAPIStringResponse(jobj.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    message = activity.getString(R.string.no_internet_message);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                llLoading.setVisibility(View.GONE);
                // On success the fields are cleared, so pressing submit again fails the
                // empty-email check until new data is entered.
                if (success == 1) {
                    edtEmail.setText("");
                    edtMobile.setText("");
                    // LENGTH_INDEFINITE keeps the confirmation up until the user taps Done, which
                    // finishes the activity without the exit animation the navigation button
                    // plays.
                    final Snackbar snackBar = Snackbar.make(llLoading, message, Snackbar.LENGTH_INDEFINITE).setAction("Done", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                    snackBar.setActionTextColor(ContextCompat.getColor(activity, R.color.white));
                    View sbView = snackBar.getView();
                    sbView.setBackground(ContextCompat.getDrawable(activity, R.drawable.snackbar_drawable));
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    // Allows up to four lines so a longer server message is not cut off at the
                    // snackbar's default line limit.
                    textView.setMaxLines(4);
                    textView.setTypeface(AppUtils.getTypefaceRegular(activity));
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    snackBar.show();
                } else {
                    // Shows either the server's message or, if the request or parsing threw, the
                    // no-internet text set in doInBackground.
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

}
