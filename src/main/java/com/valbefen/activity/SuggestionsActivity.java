/*
 * Shows a suggestion form, checks it, and sends it with an optional attached file as a multipart
 * POST. On create it fetches the list of states. Picking a state clears the city and fetches that
 * state's districts, which the city field then offers in a bottom dialog. Tapping the file field
 * goes through a permission check and then a system file chooser. The result comes back in
 * onActivityResult, which stores the file's path in tempPath for the upload to read. Background
 * tasks replace listStates and listDistrict on the UI thread; the dialogs show whichever list
 * instance is current when they open. The form is cleared and the screen closed only when the
 * server reports success 1.
 */
package com.valbefen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.getset.DistrictGetSet;
import com.valbefen.getset.StatesGetSet;
import com.valbefen.textutils.CustomTextInputLayout;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.FileUtils;
import com.valbefen.utils.IOUtil;
import com.valbefen.utils.MultipartUtility;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitspermissions.MitsPermissions;
import com.android.mit.mitspermissions.PermissionListener;
import com.android.mit.mitsutils.MitsUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form's views, the chosen file path and the two lookup lists as fields that the
 * listeners, background tasks and dialog adapters all read and write on this one instance.
 */
public class SuggestionsActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE_STORAGE = 3;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 4;

    private Toolbar toolbar;
    private LinearLayout llNavigation;
    private RegularTextView txtTitle;
    private RegularTextView txtSubmit;
    private LinearLayout llLoading;

    private EditText edtName, edtEmail, edtMobile, edtSuggestion, edtPost, edtFile, edtState, edtCity, edtFaceBookProfileLink, edtTwitterProfileLink;
    private TextInputLayout inputUserName, inputEmail, inputMobile, inputSuggestion, inputPost, inputFaceBook, inputTwitter;
    private CustomTextInputLayout inputState, inputCity;

    private Activity activity;
    private SessionManager sessionManager;
    /**
     * Request code passed to startActivityForResult in selectImage and matched again in
     * onActivityResult; both sides must use this same value or the picked file is ignored.
     */
    private int SELECT_FILE = 1;
    private static final int PICK_FROM_GALLERY_CROP = 212;

    private Uri fileUri;

    private int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private int MEDIA_TYPE_IMAGE = 1;
    private String IMAGE_DIRECTORY_NAME = "/CongressSandesh/Images/";
    private String imageFilePath = "";
    private String fileExtension = "";

    private Uri fileUri_capture;
    private File file;
    private File mediaFile;
    private String base64File = "";
    private String fileName = "";
    /**
     * Absolute path of the chosen attachment. An empty value means no file: sendSuggestion then
     * sends an empty sug_file field. It is set in onActivityResult and reset to empty there when
     * the file is over the size limit.
     */
    private String tempPath = "";

    private Uri selectedImageUri;

    /**
     * Filled only by getAllState, which swaps in new list instances rather than adding to the one
     * a state dialog may hold.
     */
    private ArrayList<StatesGetSet> listStates = new ArrayList<>();
    /**
     * Filled only by getAllDistricts for the state most recently picked. It is swapped as a whole,
     * the same way as listStates.
     */
    private ArrayList<DistrictGetSet> listDistrict = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);

        // Kept as a field so the anonymous listeners, tasks and adapters below can reach the
        // activity as a Context without a qualified this.
        activity = this;
        sessionManager = new SessionManager(activity);

        // initView must run before onClicks, because the listeners are attached to the views that
        // initView looks up; the other order would fail on null views.
        initView();
        onClicks();

        // Without a network the state list stays empty. A later tap on the state field shows a
        // toast and tries the fetch again, so the screen can still recover.
        if (sessionManager.isNetworkAvailable()) {
            getAllState();
        } else {
            AppUtils.showToast(activity, getResources().getString(R.string.no_internet_message));
        }
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        llNavigation = findViewById(R.id.llNavigation);
        txtTitle = findViewById(R.id.txtTitle);
        // The title is set in code, so the text in the layout for this view is overwritten here.
        txtTitle.setText("Suggestion");
        txtSubmit = findViewById(R.id.txtSubmit);

        llLoading = findViewById(R.id.llLoading);
        inputUserName = findViewById(R.id.inputUserName);
        inputEmail = findViewById(R.id.inputEmail);
        inputMobile = findViewById(R.id.inputMobile);
        inputSuggestion = findViewById(R.id.inputSuggestion);
        inputPost = findViewById(R.id.inputPost);
        inputState = findViewById(R.id.inputState);
        edtState = findViewById(R.id.edtState);
        inputCity = findViewById(R.id.inputCity);
        edtCity = findViewById(R.id.edtCity);

        edtName = findViewById(R.id.edtName);
        edtEmail = findViewById(R.id.edtEmail);
        edtMobile = findViewById(R.id.edtMobile);
        edtSuggestion = findViewById(R.id.edtSuggestion);
        edtPost = findViewById(R.id.edtPost);
        edtFile = findViewById(R.id.edtFile);

        inputFaceBook = findViewById(R.id.inputFaceBook);
        edtFaceBookProfileLink = findViewById(R.id.edtFaceBookProfileLink);
        inputTwitter = findViewById(R.id.inputTwitter);
        edtTwitterProfileLink = findViewById(R.id.edtTwitterProfileLink);
        // These six pairs are exactly the fields on which the submit check sets errors. Post, file
        // and the two profile-link fields are never checked and never get an error.
        AppUtils.removeError(edtName, inputUserName);
        AppUtils.removeError(edtEmail, inputEmail);
        AppUtils.removeError(edtMobile, inputMobile);
        AppUtils.removeError(edtSuggestion, inputSuggestion);
        AppUtils.removeError(edtState, inputState);
        AppUtils.removeError(edtCity, inputCity);
    }

    private void onClicks() {

        // Finishes first and then applies the exit animation, so the animation is tied to this
        // finishing activity.
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                AppUtils.finishActivityAnimation(activity);

            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before checking, so an error shown on a field is not covered
                // by it.
                AppUtils.hideKeyboard(toolbar, activity);

                // Checks run in order and stop at the first failure, so only one error shows per
                // tap. For example, with name and email both empty, only the name error appears.
                // All values are trimmed first, so a field holding only spaces counts as empty.
                if (edtName.getText().toString().trim().equals("")) {
                    inputUserName.setError("Please enter your name");
                } else if (edtEmail.getText().toString().trim().equals("")) {
                    inputEmail.setError("Please enter your email Id");
                } else if (!AppUtils.emailValidator(edtEmail.getText().toString().trim())) {
                    inputEmail.setError("Please enter valid email Id");
                } else if (edtMobile.getText().toString().trim().equals("")) {
                    inputMobile.setError("Please enter your mobile number");
                } else if (edtMobile.getText().toString().trim().length() != 10) {
                    inputMobile.setError("Please enter valid mobile number");
                } else if (edtSuggestion.getText().toString().trim().equals("")) {
                    inputSuggestion.setError("Please enter your suggestion");
                } else if (edtState.getText().toString().trim().length() == 0) {
                    inputState.setError("please select state / UT");
                } else if (edtCity.getText().toString().trim().length() == 0) {
                    inputCity.setError("Please select district / city name.");
                } else {
                    // Reached only when every required field passed. Post, the file and the
                    // profile links are optional.
                    sendSuggestion();
                }
            }
        });

        edtFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the permission flow is printed and swallowed, so a tap that
                // fails leaves the form unchanged.
                try {
                    checkPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        edtState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means the first fetch has not finished, or it failed or got no
                // states. The tap then shows a toast and starts a new fetch instead of opening an
                // empty dialog.
                if (listStates.size() > 0) {
                    showStateDialog();
                } else {
                    AppUtils.showToast(activity, "No state found.");
                    if (sessionManager.isNetworkAvailable()) {
                        getAllState();
                    } else {
                        AppUtils.showToast(activity, getResources().getString(R.string.no_internet_message));
                    }
                }
            }
        });

        edtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A city can only be chosen after a state. If the district list is still empty
                // because its fetch is running or failed, the tap does nothing visible.
                if (edtState.getText().toString().trim().length() > 0) {
                    if (listDistrict.size() > 0) {
                        showDistrictDialog();
                    }
                } else {
                    AppUtils.showToast(activity, "Please select state/ UT first.");
                }
            }
        });
    }

    private void sendSuggestion() {
        // The field initializers below run when the task is built on the UI thread. The form
        // values are therefore read once, before the background work starts, and later edits do
        // not change what is sent.
        new AsyncTask<Void, Void, Void>() {
            String name = edtName.getText().toString().trim();
            String email = edtEmail.getText().toString().trim();
            String mobile = edtMobile.getText().toString().trim();
            String suggestion = edtSuggestion.getText().toString().trim();
            String post = edtPost.getText().toString().trim();
            String state = edtState.getText().toString().trim();
            String city = edtCity.getText().toString().trim();
            String facebookLink = edtFaceBookProfileLink.getText().toString().trim();
            String twitterLink = edtTwitterProfileLink.getText().toString().trim();
            // Starts at 0, so any failure to get or parse a reply leaves the form filled and the
            // screen open.
            int success = 0;
            String message = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                llLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                String requestURL = ApiUtils.SUGGESTION;
                try {

                    File sourceFile = null;
                    // The File object is built only when a path is set. Its length is checked
                    // again below, just before the upload.
                    if (tempPath.length() > 0) {
                        sourceFile = new File(tempPath);
                    }

                    // Sets a thread policy that permits network calls on this worker thread before
                    // the connection is opened.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                    StrictMode.setThreadPolicy(policy);
                    // Every text field is always sent, empty ones included, so the server gets the
                    // same set of keys each time.
                    MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8");
                    multipart.addFormField("apiId", ApiUtils.API_ID);
                    multipart.addFormField("from_app", ApiUtils.FROM_APP);
                    multipart.addFormField("name", name);
                    multipart.addFormField("email", email);
                    multipart.addFormField("mobile", mobile);
                    multipart.addFormField("state", state);
                    multipart.addFormField("city", city);
                    multipart.addFormField("suggestion", suggestion);
                    multipart.addFormField("post", post);
                    multipart.addFormField("facebook_link", facebookLink);
                    multipart.addFormField("twitter_link", twitterLink);
                    // A logged-in user's id goes out Base64-encoded through
                    // AppUtils.convertToBase64; otherwise the key is still sent with an empty
                    // value.
                    if (sessionManager.isLoggedIn()) {
                        multipart.addFormField("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                    } else {
                        multipart.addFormField("login_user_id", "");
                    }
                    Log.v("UPDATE_ROFILE", "Param : "
                            + " ,name :" + name
                            + " ,email :" + email
                            + " ,mobile :" + mobile
                            + " ,suggestion :" + suggestion
                            + ", post " + AppUtils.convertToBase64(sessionManager.getUserId())
                            + ", login_user_id " + post);

                    if (tempPath.length() > 0) {
                        // A path whose file is missing or unreadable has length 0. In that case,
                        // as with no path at all, sug_file is sent as an empty text field rather
                        // than a file part.
                        if (sourceFile.length() > 0) {
                            multipart.addFilePart("sug_file", sourceFile);
                        } else {
                            multipart.addFormField("sug_file", "");
                        }
                    } else {
                        multipart.addFormField("sug_file", "");
                    }

                    // finish completes the request and returns the reply as lines. Each line is
                    // parsed on its own as JSON: a line that is not JSON is skipped by the inner
                    // catch, and a later valid line overwrites an earlier one's values.
                    for (String line : multipart.finish()) {
                        Log.v("suggestion", "Res : " + line);
                        if (line != null) {
                            try {
                                JSONObject object = new JSONObject(line);
                                // getString throws when "success" is absent. That line is then
                                // skipped and success keeps its earlier value. optString lets a
                                // missing message pass through to getValidAPIStringResponse
                                // without throwing.
                                success = AppUtils.getValidAPIIntegerResponse(object.getString("success"));
                                message = AppUtils.getValidAPIStringResponse(object.optString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The request could not be sent or its answer could not be read.
                    message = getResources().getString(R.string.no_internet_message);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                llLoading.setVisibility(View.GONE);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                // Only a success value of exactly 1 clears the fields and closes the screen. Any
                // other value leaves everything as typed, so the user can send again.
                if (success == 1) {
                    edtSuggestion.setText("");
                    edtName.setText("");
                    edtEmail.setText("");
                    edtMobile.setText("");
                    edtPost.setText("");
                    edtState.setText("");
                    edtCity.setText("");
                    edtFaceBookProfileLink.setText("");
                    edtTwitterProfileLink.setText("");
                    activity.finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }


    /*===============================================================================
    ================================PERMISSIONS=============================
    ===========================================================================*/
    private void checkPermission() {
        try {
            // Granting all requested permissions leads straight to the file chooser dialog;
            // denying any of them only shows a toast, and no file is picked.
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    try {
                        selectImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(activity, "Permission Denied In checkPermission ", Toast.LENGTH_SHORT).show();
                }

            };

            // Asks for storage read/write and camera together; the listener above receives the
            // single result for all three.
            new MitsPermissions(activity).setPermissionListener(permissionlistener).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectImage() {
        try {
            // Actions are chosen by comparing the tapped label's text, so a label changed here
            // must also be changed in the checks inside onClick.
            final CharSequence[] items = {"Choose From Library", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Add File!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items[item].equals("Choose From Library")) {
                        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        galleryIntent.setType("*/*");
                        startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), SELECT_FILE);
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getAllState() {

        try {
            new AsyncTask<Void, Void, Void>() {
                // status and message are read from the reply but only decide whether states are
                // parsed; neither is shown to the user.
                private String message = "";
                private int status = 0;
                // Filled on the background thread; the state field's list only takes it on the
                // UI thread, so a tap during the fetch never reads a list still being filled.
                private ArrayList<StatesGetSet> rows = new ArrayList<>();

                @Override
                protected void onPreExecute() {
                    llLoading.setVisibility(View.VISIBLE);
                    // The list is replaced with a fresh instance on the UI thread before the
                    // fetch, and with the fetched states when it ends. A dialog opened earlier
                    // keeps the old instance and does not see the new states.
                    listStates = new ArrayList<>();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    String requestURL = ApiUtils.STATES;
                    try {
                        HashMap<String, String> tempParam = new HashMap<>();
                        tempParam.put("apiId", ApiUtils.API_ID);
                        tempParam.put("from_app", ApiUtils.FROM_APP);

                        Log.e("STATES PARA", tempParam.toString());
                        // Posts only apiId and from_app. The reply must be a JSON object holding
                        // both "success" and "message", or getString throws and no states are
                        // read.
                        String response = MitsUtils.readJSONServiceUsingPOST(
                                requestURL, tempParam);

                        Log.e("STATES Response", "" + response);
                        JSONObject object = new JSONObject(response);
                        status = AppUtils.getValidAPIIntegerResponse(object
                                .getString("success"));
                        message = AppUtils.getValidAPIStringResponse(object
                                .getString("message"));

                        // On any status other than 1, or an exception before the first state is read,
                        // listStates is left empty.
                        // Tapping the state field then shows a toast and fetches again.
                        if (status == 1) {
                            // Each entry needs both "id" and "name". A missing one throws and ends
                            // the loop, but the states read before it stay in rows and are shown.
                            // For example, a failure at index 3 keeps 3 states.
                            JSONArray array = object.getJSONArray("states");
                            JSONObject jsonObject;
                            StatesGetSet getSet = null;
                            for (int i = 0; i < array.length(); i++) {

                                jsonObject = array.getJSONObject(i);
                                getSet = new StatesGetSet();
                                getSet.setId(AppUtils.getValidAPIStringResponse(jsonObject.getString("id")));
                                getSet.setName(AppUtils.getValidAPIStringResponse(jsonObject.getString("name")));

                                rows.add(getSet);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    llLoading.setVisibility(View.GONE);
                    // Assigned whatever the status, so a failed fetch installs an empty list and
                    // the state field's empty-list path applies on the next tap.
                    listStates = rows;

                }

            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showStateDialog() {
        // A full-width dialog pinned to the bottom of the window, closed by a touch outside it.
        // SOFT_INPUT_ADJUST_RESIZE lets the window resize when the keyboard shows.
        final Dialog mBottomSheetDialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        mBottomSheetDialog.setContentView(R.layout.dialog_state); // your custom view.
        mBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        RecyclerView rvState = mBottomSheetDialog.findViewById(R.id.rvState);
        rvState.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the list instance current at this moment. A state fetch that ends while
        // the dialog is open swaps the field but does not change this dialog.
        StateAdapter adapter = new StateAdapter(listStates, mBottomSheetDialog);
        rvState.setAdapter(adapter);
        mBottomSheetDialog.show();
    }

    /**
     * Shows one row per state from the list it was given. A row tap writes the state into the form
     * and starts the district fetch for it, so this adapter is what links the two lookups.
     */
    public class StateAdapter extends RecyclerView.Adapter<StateAdapter.ViewHolder> {
        private ArrayList<StatesGetSet> items;
        Dialog dialog;

        public StateAdapter(ArrayList<StatesGetSet> items, Dialog dialog) {
            this.items = items;
            this.dialog = dialog;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowview_state, parent, false);
            ViewHolder vh = new ViewHolder(view);

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final StatesGetSet statesGetSet = items.get(position);
            holder.txtName.setText(statesGetSet.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is dismissed first; the city is then cleared because
                        // districts already chosen or loaded belong to the earlier state.
                        dialog.dismiss();
                        edtState.setText("");
                        edtState.setText(statesGetSet.getName());
                        edtCity.setText("");
                        // The state is sent by name, not id, so the district request depends on
                        // the name text the states reply gave.
                        getAllDistricts(statesGetSet.getName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the size of the list given at construction, so it stays stable while the
            // dialog is open even if the field is replaced.
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Row label found once per holder in rowview_state, and reused as RecyclerView
             * recycles rows.
             */
            final TextView txtName;

            ViewHolder(View view) {
                super(view);
                txtName = view.findViewById(R.id.txtName);
            }
        }
    }

/*=======================================================================================
============================Get Districts ===============================================
==========================================================================================*/

    private void getAllDistricts(final String stateName) {

        // Each call starts its own task. Because AsyncTask runs onPreExecute at once on the UI
        // thread, the newest call's list is always the one that is current.
        try {
            new AsyncTask<Void, Void, Void>() {
                private String message = "";
                private int status = 0;
                // The districts are read into the task's own list and shown on the UI thread.
                // startedFor is the list this fetch put in place; once a later state pick has
                // replaced it, this fetch's districts are not shown.
                private ArrayList<DistrictGetSet> rows = new ArrayList<>();
                private ArrayList<DistrictGetSet> startedFor;

                @Override
                protected void onPreExecute() {
                    llLoading.setVisibility(View.VISIBLE);
                    // For example, picking state A and then B quickly: A's task installs list LA,
                    // then B's installs LB. When A ends, listDistrict is LB, not LA, so A's
                    // districts are dropped and only B's are shown.
                    listDistrict = new ArrayList<>();
                    startedFor = listDistrict;
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {

                    String requestURL = ApiUtils.DISTRICTS;
                    try {
                        HashMap<String, String> tempParam = new HashMap<>();
                        tempParam.put("apiId", ApiUtils.API_ID);
                        tempParam.put("from_app", ApiUtils.FROM_APP);
                        // The district lookup key is the state name passed in from the row that
                        // was tapped.
                        tempParam.put("state", stateName);

                        Log.e("STATES PARA", tempParam.toString());
                        String response = MitsUtils.readJSONServiceUsingPOST(
                                requestURL, tempParam);

                        Log.e("STATES Response", "" + response);
                        JSONObject object = new JSONObject(response);
                        status = AppUtils.getValidAPIIntegerResponse(object
                                .getString("success"));
                        message = AppUtils.getValidAPIStringResponse(object
                                .getString("message"));

                        if (status == 1) {
                            // Same per-entry rules as the states loop: "id" and "name" are
                            // required, and the districts read before a failure are kept.
                            JSONArray array = object.getJSONArray("districts");
                            JSONObject jsonObject;
                            DistrictGetSet getSet = null;
                            for (int i = 0; i < array.length(); i++) {

                                jsonObject = array.getJSONObject(i);
                                getSet = new DistrictGetSet();
                                getSet.setId(AppUtils.getValidAPIStringResponse(jsonObject.getString("id")));
                                getSet.setName(AppUtils.getValidAPIStringResponse(jsonObject.getString("name")));

                                rows.add(getSet);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    llLoading.setVisibility(View.GONE);
                    // Reference comparison, not content comparison. Only the same list instance
                    // this task installed counts as still current.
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
     * Works like StateAdapter and reuses the same row layout, but a row tap only sets the city and
     * starts no further fetch.
     */
    public class DistrictAdapter extends RecyclerView.Adapter<DistrictAdapter.ViewHolder> {
        private ArrayList<DistrictGetSet> items;
        Dialog dialog;

        public DistrictAdapter(ArrayList<DistrictGetSet> items, Dialog dialog) {
            this.items = items;
            this.dialog = dialog;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rowview_state, parent, false);
            ViewHolder vh = new ViewHolder(view);

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DistrictGetSet districtGetSet = items.get(position);
            holder.txtName.setText(districtGetSet.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // The dialog is closed before the field is set. The city is the last field
                        // in the chain, so nothing else needs resetting.
                        edtCity.setText("");
                        edtCity.setText(districtGetSet.getName());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView txtName;

            ViewHolder(View view) {
                super(view);
                txtName = view.findViewById(R.id.txtName);
            }
        }
    }

    public void showDistrictDialog() {
        // Uses the same layout as the state dialog; only the title text is changed below, and the
        // list view keeps its rvState id.
        final Dialog mBottomSheetDialog = new Dialog(activity, R.style.MaterialDialogSheetTemp);
        mBottomSheetDialog.setContentView(R.layout.dialog_state); // your custom view.
        mBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        TextView txtTitle = mBottomSheetDialog.findViewById(R.id.tvTitle);
        txtTitle.setText("Select District/City");
        RecyclerView rvState = mBottomSheetDialog.findViewById(R.id.rvState);
        rvState.setLayoutManager(new LinearLayoutManager(activity));
        // Called only when listDistrict is non-empty, so the dialog always opens with at least one
        // row.
        DistrictAdapter adapter = new DistrictAdapter(listDistrict, mBottomSheetDialog);
        rvState.setAdapter(adapter);
        mBottomSheetDialog.show();
    }

    /**
     * Asks the content resolver for the DATA column of the given uri and returns the value in the
     * first row of the result.
     */
    private String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null,
                null);
        // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
        // column for this uri.
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the file-chooser result is handled, and only when the user confirmed a pick. A
            // cancelled chooser leaves the earlier path and file name as they were.
            if (requestCode == SELECT_FILE) {
                if (resultCode == RESULT_OK) {
                    try {
                        selectedImageUri = data.getData();
                        // FileUtils.getPath turns the content uri into a file path. The upload
                        // later builds a File from this path.
                        tempPath = FileUtils.getPath(activity, selectedImageUri);
                        Log.e("<><> Temp Path : ", tempPath);
                        // The earlier file name goes with the earlier path; it is shown again
                        // only for a readable file within the size limit.
                        edtFile.setText("");
                        if (tempPath.length() > 0) {
                            File file = new File(tempPath);
                            // Integer division floors to whole mebibytes. For example, a file of
                            // 21,915,238 bytes gives 21401 KiB and then 20 MiB, which is accepted.
                            // A file of 21 MiB or more gives 21 and is rejected, so the real limit
                            // is just under 21 MiB.
                            long fileSIze = file.length() / 1024 / 1024;
                            if (fileSIze > 20) {
                                // a rejected file must not be uploaded
                                tempPath = "";
                                Toast.makeText(activity, "Please select less then 20Mb file size.", Toast.LENGTH_SHORT).show();
                            } else {
                                // This local fileName shadows the field of the same name; only the
                                // name shown in edtFile is taken from it.
                                String fileName = IOUtil.getFileName(tempPath);
                                Log.e("<><> fileName : ", fileName);
                                edtFile.setText(fileName);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
