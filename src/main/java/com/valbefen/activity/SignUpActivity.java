/*
 * Runs a sign-up form whose state and district pickers are filled from two POST endpoints, lets
 * the user attach an image, PDF or Word file, and uploads the form as multipart data. onCreate
 * finds the views, wires the listeners and starts the state fetch. Picking a state in its bottom
 * dialog clears the city and fetches that state's districts, which then feed the city dialog. The
 * fields listStates, listDistrict and tempPath are shared by the AsyncTask callbacks, the dialogs
 * and the submit handler, and are reassigned only on the UI thread. Submitting runs
 * checkValidation and then signupAsync, which sends the trimmed field values and the file at
 * tempPath when one is set.
 */
package com.valbefen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.getset.DistrictGetSet;
import com.valbefen.getset.StatesGetSet;
import com.valbefen.textutils.CustomTextInputLayout;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.FileUtils;
import com.valbefen.utils.IOUtil;
import com.valbefen.utils.MultipartUtility;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitspermissions.MitsPermissions;
import com.android.mit.mitspermissions.PermissionListener;
import com.android.mit.mitsutils.MitsUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners, adapters and tasks below can pass it as a
     * Context without qualifying this.
     */
    private Activity activity;

    private TextView tvLoading, txtSignUp, txtLogin;
    private ImageView ivLogo;
    private LinearLayout llLoading, llMain, llLogin, llMedia;
    private CustomTextInputLayout inputFirstName, inputCity, inputEmail, inputPhone, inputPassword,
            inputMedia, inputPosition, inputState, inputFaceBook, inputTwitter;
    private EditText edtFirstName, edtEmail, edtPhone, edtPassword, edtCity, edtMedia, edtPosition,
            edtState, edtFaceBookProfileLink, edtTwitterProfileLink;

    /**
     * Last content Uri returned by any of the three pickers; only onActivityResult writes it, and
     * the upload reads the resolved tempPath instead.
     */
    private Uri selectedImageUri;
    private SessionManager sessionManager;
    /**
     * States shown by the state dialog. getAllState replaces this list as a whole rather than
     * filling it in place, so an adapter already built keeps the list it was given.
     */
    private ArrayList<StatesGetSet> listStates = new ArrayList<>();
    /**
     * Districts for the state now in edtState; replaced with an empty list when a state is picked,
     * and again with the fetched rows when that state's fetch ends.
     */
    private ArrayList<DistrictGetSet> listDistrict = new ArrayList<>();
    /**
     * Request codes passed to startActivityForResult. They differ so onActivityResult can tell
     * which picker answered; for example, a result with code 2 is handled as a PDF.
     */
    private int SELECT_IMAGE = 1,  SELECT_PDF = 2, SELECT_DUCUMENT = 3;
    /**
     * Path of the chosen attachment. An empty string means none is chosen, and signupAsync then
     * sends media_authority_letter as an empty form field.
     */
    private String tempPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found and listeners set before the state fetch starts, because that task's
        // callbacks show and hide llLoading.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        activity = this;
        sessionManager = new SessionManager(activity);
        initView();
        onClicks();
        // Without a network the state list stays empty; a later tap on the state field retries the
        // fetch.
        if (sessionManager.isNetworkAvailable()) {
            getAllState();
        } else {
            AppUtils.showToast(activity, getResources().getString(R.string.no_internet_message));
        }
    }

    private void initView() {
        // All lookups share one try block, so an exception stops the lookups after it and leaves
        // those fields null.
        try {
            llMain = findViewById(R.id.llMain);
            llLoading = findViewById(R.id.llLoading);
            tvLoading = findViewById(R.id.tvLoading);
            ivLogo = findViewById(R.id.ivLogo);
            inputFirstName = findViewById(R.id.inputFirstName);
            edtFirstName = findViewById(R.id.edtFirstName);
            inputPosition = findViewById(R.id.inputPosition);
            edtPosition = findViewById(R.id.edtPosition);
            inputEmail = findViewById(R.id.inputEmail);
            edtEmail = findViewById(R.id.edtEmail);
            inputPhone = findViewById(R.id.inputPhone);
            edtPhone = findViewById(R.id.edtPhone);
            inputPassword = findViewById(R.id.inputPassword);
            edtPassword = findViewById(R.id.edtPassword);
            inputState = findViewById(R.id.inputState);
            edtState = findViewById(R.id.edtState);
            inputCity = findViewById(R.id.inputCity);
            edtCity = findViewById(R.id.edtCity);
            inputMedia= findViewById(R.id.inputMedia);
            edtMedia = findViewById(R.id.edtMedia);
            inputFaceBook = findViewById(R.id.inputFaceBook);
            edtFaceBookProfileLink = findViewById(R.id.edtFaceBookProfileLink);
            inputTwitter = findViewById(R.id.inputTwitter);
            edtTwitterProfileLink = findViewById(R.id.edtTwitterProfileLink);
            llMedia = findViewById(R.id.llMedia);
            txtSignUp = findViewById(R.id.txtSignUp);
            llLogin = findViewById(R.id.llLogin);
            txtLogin = findViewById(R.id.txtLogin);
            // Gives the password field the default typeface and then masks its characters.
            edtPassword.setTypeface(Typeface.DEFAULT);
            edtPassword.setTransformationMethod(new PasswordTransformationMethod());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after initView, since every listener here is attached to a view that initView
     * looked up.
     */
    private void onClicks() {
        // A view keeps one click listener, so the submit handler set further down replaces this
        // empty one.
        txtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The activity finishes before LoginActivity starts, so going back from the
                    // login screen does not return to this form.
                    finish();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    startActivity(intent);
                    AppUtils.startActivityAnimation(activity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        // Allows only letters and spaces in the name. The whole inserted text is kept or dropped
        // together: pasting "Ann Lee" passes, while pasting "Ann3" is dropped entirely.
        edtFirstName.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // On a deletion the source is empty, fails the match and returns "", which is the
                // same as the source, so deleting still works.
                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                } else {
                    return "";
                }
            }
        }});


        edtState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is empty before the first fetch ends, while a fetch is running, or
                // after a fetch that failed or returned a status other than 1.
                if (listStates.size()>0){
                    showStateDialog();
                }else {
                    AppUtils.showToast(activity, "No state found.");
                    if (sessionManager.isNetworkAvailable()) {
                        // A tap on an empty list retries the fetch, which covers a first load that
                        // failed or found no rows.
                        getAllState();
                    } else {
                        AppUtils.showToast(activity, getResources().getString(R.string.no_internet_message));
                    }
                }
            }
        });


        edtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city list depends on the chosen state, so a tap without a state only shows a
                // hint. With a state chosen but no districts loaded yet, the tap does nothing.
                if (edtState.getText().toString().trim().length()>0){
                    if (listDistrict.size()>0){
                        showDistrictDialog();
                    }
                }else {
                    AppUtils.showToast(activity, "Please select state/ UT first.");
                }
            }
        });

        edtMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The picker dialog opens only after the storage and camera permissions are
                    // granted; checkPermission handles both outcomes.
                    checkPermission();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Submit path: network check, then field validation, then the upload. When validation
        // fails, checkValidation has already put an error on the first bad field.
        txtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManager.isNetworkAvailable()) {
                        if (checkValidation()) {
                            AppUtils.hideKeyboard(llLoading, activity);
                            // Values are sent trimmed, and account_type is always sent as "Other".
                            signupAsync(edtFirstName.getText().toString().trim()
                                    , edtEmail.getText().toString().trim()
                                    , edtPhone.getText().toString().trim()
                                    , edtPosition.getText().toString().trim()
                                    , edtState.getText().toString().trim()
                                    , edtCity.getText().toString().trim()
                                    , "Other"
                                    , edtFaceBookProfileLink.getText().toString().trim()
                                    , edtTwitterProfileLink.getText().toString().trim());
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


    }

    /**
     * Fetches the states list with a POST; entries are read into the task's own list on the
     * background thread and shown, with the loading view hidden, when the task ends.
     */
    private void getAllState() {
        try {
            // execute() runs the task on AsyncTask's serial executor, so it queues behind any
            // earlier list fetch that is still running.
            new AsyncTask<Void, Void, Void>() {
                private String message = "";
                private int status = 0;
                // Filled on the background thread; the state field's list only takes it on the
                // UI thread, so a tap during the fetch never reads a list still being filled.
                private ArrayList<StatesGetSet> rows = new ArrayList<>();

                @Override
                protected void onPreExecute() {
                    llLoading.setVisibility(View.VISIBLE);
                    // Emptying the shared list first means a tap on the state field during the
                    // fetch sees no states, shows the toast and starts another fetch.
                    listStates = new ArrayList<StatesGetSet>();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    String getUrl = ApiUtils.STATES;
                    try {
                        HashMap<String, String> hashMap = new HashMap<>();
                        // Both requests carry the same two identifying fields; the district
                        // request adds the chosen state.
                        hashMap.put("apiId", ApiUtils.API_ID);
                        hashMap.put("from_app", ApiUtils.FROM_APP);
                        Log.e("STATES PARA", hashMap.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(getUrl, hashMap);
                        Log.e("STATES Response", "" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Rows are read only when success parses to 1. Any other status leaves
                        // rows empty, so the next tap on the state field fetches again.
                        status = AppUtils.getValidAPIIntegerResponse(jsonObject.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jsonObject.getString("message"));
                        if (status == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("states");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                StatesGetSet statesGetSet = new StatesGetSet();
                                statesGetSet.setId(AppUtils.getValidAPIStringResponse(object.getString("id")));
                                statesGetSet.setName(AppUtils.getValidAPIStringResponse(object.getString("name")));
                                rows.add(statesGetSet);
                            }
                        }
                    } catch (Exception ex) {
                        // A parse error part way through keeps the rows added before it, and those
                        // are still shown.
                        ex.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    llLoading.setVisibility(View.GONE);
                    // Handing over the list in one assignment on the UI thread means a dialog
                    // never sees a list that is half filled.
                    listStates = rows;
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the states as a full-width sheet at the bottom of the screen that closes on an outside
     * touch; the adapter gets the list object current at this moment.
     */
    public void showStateDialog() {
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_state);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        RecyclerView rvState = dialog.findViewById(R.id.rvState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        rvState.setLayoutManager(linearLayoutManager);
        // The adapter receives the dialog so that a row tap can dismiss it.
        rvState.setAdapter(new StateAdapter(listStates, dialog));
        dialog.show();
    }

    /**
     * Lists state names; a row tap writes the name into edtState and starts the district fetch for
     * that state.
     */
    public class StateAdapter extends RecyclerView.Adapter<StateAdapter.ViewHolder> {
        private ArrayList<StatesGetSet> items;
        Dialog dialog;

        public StateAdapter(ArrayList<StatesGetSet> items, Dialog dialog) {
            this.items = items;
            this.dialog = dialog;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            final TextView txtName;

            ViewHolder(View view) {
                super(view);
                txtName = view.findViewById(R.id.txtName);
            }
        }

        @Override
        public StateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_state, parent, false);
            return new StateAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final StateAdapter.ViewHolder holder, final int position) {
            // Each row captures its own item, so the click handler acts on the state shown in that
            // row even after views are recycled.
            final StatesGetSet statesGetSet = items.get(position);
            holder.txtName.setText(statesGetSet.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // The city is cleared because it belonged to the earlier state. Districts
                        // are then requested by state name, not by id.
                        edtState.setText("");
                        edtState.setText(statesGetSet.getName());
                        edtCity.setText("");
                        getAllDistricts(statesGetSet.getName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list captured at construction, so a later reassignment of listStates does
            // not change an open dialog.
            return items.size();
        }
    }

    /**
     * Fetches the districts of stateName with a POST, the same way getAllState fetches states, but
     * with the state name added to the request.
     */
    private void getAllDistricts(final String stateName) {
        try {
            new AsyncTask<Void, Void, Void>() {
                private String message = "";
                private int status = 0;
                // As with states, the rows are read into the task's own list and shown on the UI
                // thread. startedFor is the list this fetch put in place; once a later state pick
                // has replaced it, this fetch's districts are not shown.
                private ArrayList<DistrictGetSet> rows = new ArrayList<>();
                private ArrayList<DistrictGetSet> startedFor;

                @Override
                protected void onPreExecute() {
                    llLoading.setVisibility(View.VISIBLE);
                    // A fresh empty list makes a city tap during the fetch do nothing, and it
                    // becomes the marker this task checks when it ends.
                    listDistrict = new ArrayList<DistrictGetSet>();
                    startedFor = listDistrict;
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    String getUrl = ApiUtils.DISTRICTS;
                    try {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("apiId", ApiUtils.API_ID);
                        hashMap.put("from_app", ApiUtils.FROM_APP);
                        // The state is sent by its display name, exactly as the state row showed
                        // it.
                        hashMap.put("state", stateName);
                        Log.e("STATES PARA", hashMap.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(getUrl, hashMap);
                        Log.e("STATES Response", "" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        status = AppUtils.getValidAPIIntegerResponse(jsonObject.getString("success"));
                        message = AppUtils.getValidAPIStringResponse(jsonObject.getString("message"));
                        if (status == 1) {
                            // Districts are read only when success parses to 1; otherwise rows
                            // stays empty and the city dialog cannot open for this state.
                            JSONArray jsonArray = jsonObject.getJSONArray("districts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                DistrictGetSet districtGetSet = new DistrictGetSet();
                                districtGetSet.setId(AppUtils.getValidAPIStringResponse(object.getString("id")));
                                districtGetSet.setName(AppUtils.getValidAPIStringResponse(object.getString("name")));
                                rows.add(districtGetSet);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    llLoading.setVisibility(View.GONE);
                    // Example: pick state A, then state B before A's fetch ends. A's onPreExecute
                    // set list LA and B's set LB. When A ends, listDistrict is LB, not LA, so A's
                    // rows are dropped; when B ends, the check matches and B's rows are kept.
                    if (listDistrict == startedFor) {
                        listDistrict = rows;
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Reuses the state dialog's layout and row view; only the title is changed to name districts.
     */
    public void showDistrictDialog() {
        final Dialog dialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        dialog.setContentView(R.layout.dialog_state);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText("Select District/City");
        RecyclerView rvState = dialog.findViewById(R.id.rvState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        rvState.setLayoutManager(linearLayoutManager);
        // Captures listDistrict as it is now; a fetch that ends while the dialog is open does not
        // refresh it.
        rvState.setAdapter(new DistrictAdapter(listDistrict, dialog));
        dialog.show();
    }

    /**
     * Lists district names; a row tap writes the chosen name into edtCity and closes the dialog.
     */
    public class DistrictAdapter extends RecyclerView.Adapter<DistrictAdapter.ViewHolder> {
        private ArrayList<DistrictGetSet> items;
        Dialog dialog;

        public DistrictAdapter(ArrayList<DistrictGetSet> items, Dialog dialog) {
            this.items = items;
            this.dialog = dialog;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            final TextView txtName;

            ViewHolder(View view) {
                super(view);
                txtName = view.findViewById(R.id.txtName);
            }
        }

        @Override
        public DistrictAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowview_state, parent, false);
            return new DistrictAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final DistrictAdapter.ViewHolder holder, final int position) {
            // Each row captures its own item, so the click handler acts on the district shown in
            // that row.
            final DistrictGetSet districtGetSet = items.get(position);
            holder.txtName.setText(districtGetSet.getName());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Only the city field changes; the state and both lists stay as they were.
                        edtCity.setText("");
                        edtCity.setText(districtGetSet.getName());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Uploads the form as multipart data to the register endpoint and shows the server's message.
     * On success it clears the form and offers a way to the login screen.
     */
    private void signupAsync(final String firstName, final String email, final String mobile
            , final String position, final String state, final String city, final String account_type,  final String faceBookProfileLink, final String twitterProfile) {
        try {
            // Started with executeOnExecutor on the thread pool, so the upload does not wait
            // behind list fetches queued through execute().
            new AsyncTask<Void, Void, Void>() {
                int success = 0;
                String message = "";
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    llLoading.setVisibility(View.VISIBLE);
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    String getUrl = ApiUtils.REGISTER;
                    try {

                        // Sets a thread policy that permits network access on the worker thread
                        // that runs this upload.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                .permitNetwork().build();
                        StrictMode.setThreadPolicy(policy);

                        // Form fields are written in the order given here, with UTF-8 as the
                        // charset passed to the multipart helper.
                        MultipartUtility multipart = new MultipartUtility(getUrl, "UTF-8");
                        multipart.addFormField("apiId", ApiUtils.API_ID);
                        multipart.addFormField("from_app", ApiUtils.FROM_APP);
                        multipart.addFormField("fullname", firstName);
                        multipart.addFormField("email", email);
                        multipart.addFormField("contact", mobile);
                        multipart.addFormField("position", position);
                        multipart.addFormField("state", state);
                        multipart.addFormField("city", city);
                        multipart.addFormField("account_type", account_type);
                        multipart.addFormField("facebook_link", faceBookProfileLink);
                        multipart.addFormField("twitter_link", twitterProfile);

                        // The file is attached only when a path is set and the file has a nonzero
                        // length. File.length() returns 0 for a missing file, so a path that no
                        // longer exists sends an empty field instead.
                        if (tempPath.length()>0){
                            File file = new File(tempPath);
                            long file_size = file.length();
                            if (file_size>0){
                                multipart.addFilePart("media_authority_letter", file);
                            }else {
                                multipart.addFormField("media_authority_letter", "");
                            }
                        }else {
                            multipart.addFormField("media_authority_letter", "");
                        }

                        // finish() returns the response as a list of lines, each of which is read
                        // below.
                        List<String> list = multipart.finish();
                        //Read Server Response
                        for (String line : list) {
                            Log.v("Register", "Res : " + line);
                            // Each line that parses as JSON overwrites success and message, so the
                            // last line that parses decides. With no such line, success stays 0
                            // and message stays empty.
                            if (line!=null){
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(line);
                                    success = AppUtils.getValidAPIIntegerResponse(jsonObject.getString("success"));
                                    message = AppUtils.getValidAPIStringResponse(jsonObject.optString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // The request could not be sent or its answer could not be read.
                        message = getResources().getString(R.string.no_internet_message);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    llLoading.setVisibility(View.GONE);
                    // The toast shows in every case, including an empty message when no line
                    // parsed.
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                    // Only a success value of 1 clears the form. Any other value keeps the user's
                    // input so it can be corrected and sent again.
                    if (success == 1){
                        try {
                            edtFirstName.setText("");
                            edtEmail.setText("");
                            edtPhone.setText("");
                            edtPosition.setText("");
                            edtState.setText("");
                            edtCity.setText("");
                            edtMedia.setText("");
                            edtFaceBookProfileLink.setText("");
                            edtTwitterProfileLink.setText("");
                            // Clearing tempPath stops the next sign-up from attaching this file
                            // again.
                            tempPath = "";
                            llMedia.setVisibility(View.GONE);
                            // The indefinite snackbar stays until the user acts, so the server's
                            // message remains visible next to the Login action.
                            Snackbar snackbar = Snackbar.make(llLoading, message, Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Login", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            activity.finish();
                                            // finishAffinity also closes the activities below this
                                            // one in the task, so LoginActivity starts at the
                                            // root.
                                            ActivityCompat.finishAffinity(activity);
                                            startActivity(new Intent(activity, LoginActivity.class));
                                            AppUtils.startActivityAnimation(activity);
                                        }
                                    });
                            snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.white));
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackground(ContextCompat.getDrawable(activity, R.drawable.snackbar_drawable));
                            TextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
                            // Allows up to four lines, so a longer server message is not cut to
                            // the default height.
                            snackTextView.setMaxLines(4);
                            snackTextView.setTypeface(AppUtils.getTypefaceRegular(activity));
                            snackTextView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                            snackbar.show();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }else {
                        // On failure the message, including the no-network text set on an
                        // exception, is also shown as a plain snackbar.
                        AppUtils.showSnackBar(activity, llLoading, message);
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Checks fields in a fixed order and stops at the first failure, so only one field gets an
     * error per attempt. Returns true only when every check passes.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (edtFirstName.getText().toString().trim().length() == 0) {
            inputFirstName.setError(activity.getString(R.string.empty_firstname));
            ret = false;
        }else if (edtEmail.getText().toString().trim().length() == 0) {
            inputEmail.setError(activity.getString(R.string.empty_email));
            ret = false;
        }else if (!MitsUtils.isValidateEmail(edtEmail.getText().toString().trim())) {
            inputEmail.setError(activity.getString(R.string.invalid_email));
            ret = false;
        }else if (edtPhone.getText().toString().trim().length() == 0) {
            inputPhone.setError(activity.getString(R.string.enter_mobile));
            ret = false;
        } else if (edtPhone.getText().toString().trim().length() != 10) {
            inputPhone.setError(activity.getString(R.string.enter_valid_mobile));
            ret = false;
        }else if (edtState.getText().toString().trim().length() == 0) {
            inputState.setError("please select state/UT.");
            ret = false;
        }else if (edtCity.getText().toString().trim().length() == 0) {
            inputCity.setError("Please select district/city.");
            ret = false;
        }

        // These calls run on every attempt, whether validation passed or failed.
        AppUtils.removeError(edtFirstName, inputFirstName);
        AppUtils.removeError(edtEmail, inputEmail);
        AppUtils.removeError(edtPhone, inputPhone);
        AppUtils.removeError(edtState, inputState);
        AppUtils.removeError(edtCity, inputCity);
        AppUtils.removeError(edtMedia, inputMedia);

        return ret;
    }

    /**
     * Requests storage and camera access through the permission library, then opens the file-type
     * chooser on grant or shows a toast on denial.
     */
    private void checkPermission() {
        try {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    try {
                        selectImage();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(activity, "Permission Denied In checkPermission " , Toast.LENGTH_SHORT).show();
                }
            };
            // check() starts the request; the listener above receives the result.
            new MitsPermissions(activity).setPermissionListener(permissionlistener)
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.CAMERA
                    )
                    .check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers three file sources and starts the matching picker with its own request code; the
     * choice arrives later in onActivityResult.
     */
    private void selectImage() {

        try {
            final CharSequence[] items = {"Images", "Select PDF", "Select Document","Cancel"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Upload File!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    // The chosen entry is matched by its label, so renaming an entry in items also
                    // needs the matching comparison changed.
                    if (items[item].equals("Images")) {

                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        // Picks from the shared image store, with a chooser wrapped around the
                        // pick intent.
                        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), SELECT_IMAGE);



                    } else if (items[item].equals("Select PDF")) {


                        Intent intent = new Intent();
                        intent.setType("application/pdf");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // GET_CONTENT limited to PDF files, answered under SELECT_PDF.
                        startActivityForResult(Intent.createChooser(intent, "Select Pdf File"), SELECT_PDF);

                    } else if (items[item].equals("Select Document")) {
                        // OPEN_DOCUMENT with a wildcard type narrowed by EXTRA_MIME_TYPES to the
                        // two Word formats, so only .docx and .doc files are offered.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        String[] mimetypes = { "application/vnd.openxmlformats-officedocument.wordprocessingml.document",// .docx
                        "application/msword"}; // .doc
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                         startActivityForResult(intent, SELECT_DUCUMENT);


                    }   else if (items[item].equals("Cancel")) {
                        // Cancel only closes the chooser; any earlier attachment and tempPath stay
                        // as they were.
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Resolves a content Uri to a file path by reading the DATA column of the first row the query
     * returns. It requires the query to return at least one row.
     */
    private String getPath(Uri uri, Activity activity) {
        Cursor cursor = activity.managedQuery(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch below needs data from a successful pick; any exception while resolving the
        // path is caught at the end, leaving the earlier state of this branch in place.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // An image result is handled only when it is RESULT_OK; a cancelled image pick matches
            // none of the branches and changes nothing.
            if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
                selectedImageUri = data.getData();
                tempPath = FileUtils.getPath(activity, selectedImageUri);
                // The earlier file name goes with the earlier path, so a pick that yields no
                // readable file leaves the field empty. Only the image branch checks for an empty
                // path before showing the file name.
                edtMedia.setText("");
                if (tempPath.length() > 0) {
                    Log.e("<><> Temp Path : ", tempPath);
                    Log.e("<><> Temp extension : ", IOUtil.getExtension(tempPath) + " ");
                    String fileName = IOUtil.getFileName(tempPath);
                    Log.e("<><> fileName : ", fileName);
                    edtMedia.setText(fileName);
                }
            }else if (requestCode == SELECT_DUCUMENT) {
                if (resultCode == RESULT_OK) {
                    selectedImageUri = data.getData();
                    // The resolved path replaces any earlier attachment, so only the latest pick
                    // is uploaded.
                    tempPath = FileUtils.getPath(activity, selectedImageUri);
                    Log.e("<><> Temp Path : ", tempPath);
                    String fileName = IOUtil.getFileName(tempPath);
                    edtMedia.setText(fileName);
                }
            } else if (requestCode == SELECT_PDF) {
                if (resultCode == RESULT_OK) {
                    selectedImageUri = data.getData();
                    tempPath = FileUtils.getPath(activity, selectedImageUri);
                    Log.e("<><> Temp Path : ", tempPath);
                    String fileName = IOUtil.getFileName(tempPath);
                    edtMedia.setText(fileName);
                }
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }

        }
    }


    @Override
    public void onBackPressed() {
        try {
            // The activity is finished explicitly so that the custom finish animation is applied,
            // rather than relying on super.onBackPressed alone.
            activity.finish();
            AppUtils.finishActivityAnimation(activity);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        super.onBackPressed();
    }
}
