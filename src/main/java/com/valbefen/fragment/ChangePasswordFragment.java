/*
 * Runs a change-password form: the user fills in current and new password fields and taps a
 * button. The click handler checks the network, then validates both fields, then hides the
 * keyboard and starts a background POST. The background task sends the passwords as MD5 digests,
 * reads the server's success code and message, and the UI thread shows that message in a snackbar.
 * The fields are cleared only on success. setupViews must fill the view fields before onClicks and
 * the async task use them.
 */
package com.valbefen.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class ChangePasswordFragment extends Fragment {

    private View rootView;
    private Activity activity;

    private LinearLayout llSocial, llLoading, llMainChangePassword;
    private RegularTextView tvLoading;

    private CustomTextInputLayout inputCurrentPassword, inputNewPassword;
    private RegularEditText edtCurrentPassword, edtNewPassword;

    private SessionManager sessionManager;

    private RegularTextView txtChangePassword;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // The activity is cached here and later used for toasts, snackbars, string lookups and the
        // session manager, including from the background task.
        activity = getActivity();
        sessionManager = new SessionManager(activity);

        // setupViews has to run before onClicks, because onClicks registers a listener on
        // txtChangePassword, which setupViews assigns.
        setupViews(rootView);
        onClicks();

        return rootView;
    }

    private void setupViews(View rootView) {

        // Any exception during lookup is only printed, so the fields assigned after the failing
        // call stay null.
        try {
            llLoading = rootView.findViewById(R.id.llLoading);
            tvLoading = rootView.findViewById(R.id.tvLoading);

            inputCurrentPassword = rootView.findViewById(R.id.inputCurrentPassword);
            edtCurrentPassword = rootView.findViewById(R.id.edtCurrentPassword);
            inputNewPassword = rootView.findViewById(R.id.inputNewPassword);
            edtNewPassword = rootView.findViewById(R.id.edtNewPassword);

            txtChangePassword = rootView.findViewById(R.id.txtChangePassword);

            // The masking shows dots instead of the typed characters in both fields.
            edtCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());
            edtNewPassword.setTransformationMethod(new PasswordTransformationMethod());

            llMainChangePassword = rootView.findViewById(R.id.llMainChangePassword);

            edtCurrentPassword.setTypeface(Typeface.DEFAULT);
            edtCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());

            edtNewPassword.setTypeface(Typeface.DEFAULT);
            edtNewPassword.setTransformationMethod(new PasswordTransformationMethod());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onClicks() {
        txtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The network check comes first: when offline, only a toast appears and no
                    // validation or request happens.
                    if (sessionManager.isNetworkAvailable()) {
                        if (checkValidation()) {
                            AppUtils.hideKeyboard(llLoading, activity);
                            // The trimmed texts are sent, the same values that checkValidation
                            // measured.
                            changePasswordAsync(edtCurrentPassword.getText().toString().trim(), edtNewPassword.getText().toString().trim());
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and starts a one-shot background task for each call; each tap that passes validation
     * starts a new request.
     */
    private void changePasswordAsync(final String cuurentPassword, final String newPassword) {
        try {
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                // message and status are written in doInBackground and read in onPostExecute. The
                // defaults are an empty message and status 0, which takes the failure branch.
                private String message = "";
                private int status = 0;

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the UI thread, so the loading overlay is visible before
                    // the request starts.
                    llLoading.setVisibility(View.VISIBLE);
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    String parsingURL = ApiUtils.CHANGE_PASSWORD, serverResponse;

                    try {
                        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
                        paramsHashMap.put("apiId", ApiUtils.API_ID);
                        // The user id is Base64-encoded and both passwords go as MD5 digests; the
                        // new password is also sent as typed under new_password_org.
                        paramsHashMap.put("user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        paramsHashMap.put("old_password", AppUtils.getMD5(cuurentPassword));
                        paramsHashMap.put("new_password", AppUtils.getMD5(newPassword));
                        paramsHashMap.put("new_password_org", newPassword);
                        paramsHashMap.put("from_app", ApiUtils.FROM_APP);

                        // Only the parameter names are logged, never the password values
                        Log.e("CHANGE_PASSWORD PARA", paramsHashMap.keySet().toString());
                        // This is a blocking POST, which is allowed here because doInBackground
                        // runs off the UI thread.
                        serverResponse = MitsUtils.readJSONServiceUsingPOST(parsingURL, paramsHashMap);
                        Log.e("CHANGE_PASSWORD Res", "" + serverResponse);
                        JSONObject jsonObj = new JSONObject(serverResponse);
                        // The server's "success" string is turned into an int; only 1 counts as
                        // success in onPostExecute.
                        status = AppUtils.getValidAPIIntegerResponse(jsonObj.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jsonObj.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here replaces the message with the no-internet text. status
                        // keeps whatever it held at that point: 0 if the request or status parse
                        // failed, 1 if only reading "message" failed.
                        message = activity.getString(R.string.no_internet_message);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The overlay is hidden for both outcomes before the result is shown.
                    llLoading.setVisibility(View.GONE);
                    // On success, both fields are cleared and the server message is shown. On any
                    // other status, only the message is shown and the typed values stay for
                    // correction.
                    if (status == 1) {
                        try {

                            edtCurrentPassword.setText("");
                            edtNewPassword.setText("");
                            AppUtils.showSnackBar(activity, llLoading, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtils.showSnackBar(activity, llLoading, message);
                    }
                }
            };
            asyncTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which sets an error on that
     * field's layout only. For example, an empty current password reports that error without
     * checking the new one. Both removeError calls run whatever the outcome.
     */
    private boolean checkValidation() {
        // flag becomes true only when all four checks pass.
        boolean flag = false;
        if (edtCurrentPassword.getText().toString().trim().length() == 0) {
            inputCurrentPassword.setError("Please enter current password.");
        } else if (!AppUtils.validPasswordChange(edtCurrentPassword.getText().toString().trim())) {
            inputCurrentPassword.setError("Current password should be minimum 5 character long.");
        } else if (edtNewPassword.getText().toString().trim().length() == 0) {
            inputNewPassword.setError("Please enter new password.");
        } else if (!AppUtils.validPasswordChange(edtNewPassword.getText().toString().trim())) {
            inputNewPassword.setError("New password should be minimum 5 character long");
        } else {
            flag = true;
        }
        AppUtils.removeError(edtCurrentPassword, inputCurrentPassword);
        AppUtils.removeError(edtNewPassword, inputNewPassword);
        return flag;
    }
}
