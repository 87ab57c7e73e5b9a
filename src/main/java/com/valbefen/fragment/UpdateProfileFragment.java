/*
 * Shows the signed-in user's stored profile, lets them edit name, email, phone and position, pick
 * or take a photo, crop it, and send everything to the profile-update API as one multipart
 * request. onCreateView binds the views, fills them from SessionManager and wires the click
 * listeners. The photo path runs from a permission check to a choice dialog, then to the camera or
 * gallery, then through CropActivity, all via onActivityResult, and ends with the file path in
 * tempPath. The update button validates the name, then starts a background upload that reads
 * tempPath. On success it saves the returned user fields to the session and notifies the home
 * activity's handler with what=105.
 */
package com.valbefen.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.valbefen.R;
import com.valbefen.activity.ChangeProfileDataActivity;
import com.valbefen.activity.CropActivity;
import com.valbefen.activity.HomeActivityNew;
import com.valbefen.classes.CircleImageView;
import com.valbefen.getset.LoginResponse;
import com.valbefen.textutils.BoldTextView;
import com.valbefen.textutils.CustomTextInputLayout;
import com.valbefen.textutils.RegularEditText;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.FileUtils;
import com.valbefen.utils.MultipartUtility;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitspermissions.MitsPermissions;
import com.android.mit.mitspermissions.PermissionListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileFragment extends Fragment {
    private View rootView;
    private Activity activity;
    private SessionManager sessionManager;
    /**
     * Request code for the gallery pick; onActivityResult matches it to resolve the picked URI to
     * a file path.
     */
    private int SELECT_FILE =  1;
    /**
     * Request code for the camera capture, checked together with RESULT_OK in onActivityResult.
     */
    private int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private int MEDIA_TYPE_IMAGE = 1;
    private Uri fileUri;
    private String IMAGE_DIRECTORY_NAME = "/CongressSandesh/Images/"; // Image Directory
    /**
     * Request code for CropActivity, used after both the camera and the gallery branches; its
     * result carries the cropped file path in the "single_path" extra.
     */
    private static final int PICK_FROM_GALLERY_CROP = 212;
    private Uri fileUri_capture, selectedImageUri;
    private File mediaFile, file;
    /**
     * Absolute path of the temp JPEG made for the camera to write into; it is set before the
     * camera starts and copied to tempPath only when the capture returns RESULT_OK.
     */
    private String imageFilePath = "";
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 4;
    private static final int PERMISSION_REQUEST_CODE_STORAGE = 3;
    private String fileExtension = "", base64File = "", fileName = "";
    /**
     * Replaced with a new instance in each upload's onPreExecute, filled on the worker thread and
     * read in onPostExecute to update the session.
     */
    private LoginResponse loginResponse;
    /**
     * Path of the image to upload; empty means no file part is sent. Each of the three result
     * branches overwrites it, so after a successful crop it holds the cropped file.
     */
    String tempPath = "";
    private ImageView ivUpdateProfile, ivChangeEmail, ivChangePassword;
    private CircleImageView ivUser;
    private CustomTextInputLayout inputFullName, inputEmail, inputPhone;
    private RegularEditText edtFullName, edtEmail, edtPhone, edtPosition;
    private LinearLayout llLoading, llNoInternet, llRetry, llSortName;
    private RegularTextView txtUpdateProfile, tvLoading;
    private BoldTextView txtUserSortName;

    /*Returning our view on onCreateView method*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_profile, container, false);
        activity = getActivity();
        sessionManager = new SessionManager(activity);
        // setupViews must run first because setData and onClicks dereference the views it looks
        // up.
        setupViews(rootView);
        setData();
        onClicks();
        return rootView;
    }

    /*Calling on init method*/
    private void setupViews(View rootView) {
        // All lookups share one try, so an exception leaves every view after the failing one null.
        try {
            llLoading = rootView.findViewById(R.id.llLoading);
            tvLoading = rootView.findViewById(R.id.tvLoading);
            llNoInternet = rootView.findViewById(R.id.llNoInternet);
            llRetry = rootView.findViewById(R.id.llRetry);
            ivUser = rootView.findViewById(R.id.ivUser);
            ivUpdateProfile = rootView.findViewById(R.id.ivUpdateProfile);
            ivChangeEmail = rootView.findViewById(R.id.ivChangeEmail);
            ivChangePassword = rootView.findViewById(R.id.ivChangePassword);
            inputFullName = rootView.findViewById(R.id.inputFullName);
            edtFullName = rootView.findViewById(R.id.edtFullName);
            inputEmail = rootView.findViewById(R.id.inputEmail);
            edtEmail = rootView.findViewById(R.id.edtEmail);
            inputPhone = rootView.findViewById(R.id.inputPhone);
            edtPhone = rootView.findViewById(R.id.edtPhone);
            edtPosition = rootView.findViewById(R.id.edtPosition);
            txtUpdateProfile = rootView.findViewById(R.id.txtUpdateProfile);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Calling on set data method*/
    private void setData() {
        try {
            // Only the name passes through AppUtils.toDisplayCase; email, phone and position are
            // shown as stored.
            edtFullName.setText(AppUtils.toDisplayCase(sessionManager.getUserName()));
            edtEmail.setText(sessionManager.getEmail());
            edtPhone.setText(sessionManager.getContactNumber());
            edtPosition.setText(sessionManager.getPosition());
            // The picture is loaded only when a stored URL exists; it is trimmed and its spaces
            // become %20, so "a b.jpg " loads as "a%20b.jpg", with ic_profile shown until it
            // arrives.
            if (sessionManager.getProfileImage().length() > 0) {
                Picasso.get().load(sessionManager.getProfileImage().trim().replace(" ", "%20"))
                        .placeholder(R.drawable.ic_profile).into(ivUser);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Calling on click listeners method*/
    private void onClicks() {
        txtUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Offline, only a toast is shown; neither validation nor the upload runs.
                    if (!sessionManager.isNetworkAvailable()) {
                        Toast.makeText(activity, getResources().getString(R.string.no_internet_message), Toast.LENGTH_SHORT).show();
                    } else {
                        if (checkValidation()) {
                            AppUtils.hideKeyboard(llLoading, activity);
                            // The trimmed values are passed in the parameter order fullname,
                            // mobile, email, position, so phone goes before email here.
                            updateProfileAsync(edtFullName.getText().toString().trim(), edtPhone.getText().toString().trim(), edtEmail.getText().toString().trim(), edtPosition.getText().toString().trim());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Sends the current text of the email and phone fields, which may hold unsaved edits, not
        // the stored session values.
        ivChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChangeProfileDataActivity.class);
                intent.putExtra("email", edtEmail.getText().toString().trim());
                intent.putExtra("mobile", edtPhone.getText().toString().trim());
                activity.startActivity(intent);
                AppUtils.startActivityAnimation(activity);
            }
        });

        // Starts the same activity with the same extras as the email icon, so the two icons behave
        // the same from here.
        ivChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ChangeProfileDataActivity.class);
                intent.putExtra("email", edtEmail.getText().toString().trim());
                intent.putExtra("mobile", edtPhone.getText().toString().trim());
                activity.startActivity(intent);
                AppUtils.startActivityAnimation(activity);
            }
        });

        ivUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Picking a photo always starts with the permission check; the source dialog
                    // opens only from its granted callback.
                    checkPermission();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /*Calling on service api call update profile method*/
    private void updateProfileAsync(final String fullname, final String mobile, final String email, final String position) {
        try {
            // The task's own fields carry results from doInBackground to onPostExecute; status 0
            // and an empty message are the defaults if nothing parses.
            new AsyncTask<Void, Void, Void>() {
                private String message = "", emailAddress = "", userName = "", phoneNo = "", profileImage = "";
                private int status = 0;
                private boolean userRead = false;

                @Override
                protected void onPreExecute() {
                    // The loading overlay is hidden again in onPostExecute on both the success and
                    // failure paths.
                    llLoading.setVisibility(View.VISIBLE);
                    loginResponse = new LoginResponse();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    String charset = "UTF-8";
                    String uploadUrl = ApiUtils.UPDATE_PROFILE;
                    File uploadFile = null;
                    try {
                        // tempPath is read when the task runs, so the image that is current at the
                        // moment of the tap is the one uploaded.
                        if (tempPath.length() > 0) {
                            uploadFile = new File(tempPath);
                        }

                        // Sets a thread policy that permits network on this worker thread before
                        // MultipartUtility opens its connection.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
                        StrictMode.setThreadPolicy(policy);
                        MultipartUtility multipart = new MultipartUtility(uploadUrl, charset);
                        multipart.addFormField("apiId", ApiUtils.API_ID);
                        multipart.addFormField("from_app", ApiUtils.FROM_APP);
                        // login_user_id is the Base64-encoded user id only when the session is
                        // logged in and empty otherwise, while user_id below is always sent
                        // encoded.
                        if (sessionManager.isLoggedIn()) {
                            multipart.addFormField("login_user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        } else {
                            multipart.addFormField("login_user_id", "");
                        }
                        multipart.addFormField("user_id", AppUtils.convertToBase64(sessionManager.getUserId()));
                        multipart.addFormField("fullname", fullname);
                        multipart.addFormField("email", email);
                        multipart.addFormField("phone", mobile);
                        multipart.addFormField("position", position);

                        Log.v("UPDATE_ROFILE", "Param : " + " ,user_id :" + AppUtils.convertToBase64(sessionManager.getUserId())
                                + " ,fullname :" + fullname + " ,email :" + email + " ,phone :" + mobile + " ,position :" + position + ", tempPath " + tempPath + " ,uploadFile1 " + uploadFile + " ,user_id :" + AppUtils.convertToBase64(sessionManager.getUserId()));

                        // A file part is added only when tempPath is set and File.length() is
                        // above zero; a path to a missing or empty file gives length 0, so an
                        // empty profile_img field is sent instead.
                        if (tempPath.length() > 0) {
                            if (uploadFile.length() > 0)
                                multipart.addFilePart("profile_img", uploadFile);
                            else
                                multipart.addFormField("profile_img", "");
                        } else {
                            multipart.addFormField("profile_img", "");
                        }

                        // Each response line is parsed as its own JSON object; a line that fails
                        // to parse is logged and skipped, and a later line that parses overwrites
                        // status and message.
                        for (String line : multipart.finish()) {
                            Log.v("UPDATE_ROFILE", "Res : "+line);
                            if (line != null) {
                                try {
                                    JSONObject responseJson = new JSONObject(line);
                                    // success and message are read as strings and converted by
                                    // AppUtils, so a missing key throws JSONException and that
                                    // line is skipped.
                                    status = AppUtils.getValidAPIIntegerResponse(responseJson.getString("success"));
                                    message = AppUtils.getValidAPIStringResponse(responseJson.getString("message"));
                                    // User fields are copied only when success is 1 and a "user"
                                    // object exists. userRead is set only after the last field,
                                    // so with no "user" or a missing field the session is kept.
                                    if (status == 1 && responseJson.has("user")) {
                                        JSONObject userJson = responseJson.getJSONObject("user");
                                        loginResponse.setFull_name(AppUtils.getValidAPIStringResponse(userJson.getString("fullname")));
                                        loginResponse.setEmail(AppUtils.getValidAPIStringResponse(userJson.getString("email")));
                                        loginResponse.setPhone(AppUtils.getValidAPIStringResponse(userJson.getString("phone")));
                                        loginResponse.setProfile_pic(AppUtils.getValidAPIStringResponse(userJson.getString("profile_pic_path")));
                                        loginResponse.setPosition(AppUtils.getValidAPIStringResponse(userJson.getString("position")));
                                        userRead = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure other than JSON parsing, such as a connection or IO error,
                        // replaces the message with the no-internet text; status keeps whatever an
                        // earlier line set.
                        e.printStackTrace();
                        message = activity.getString(R.string.no_internet_message);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    llLoading.setVisibility(View.GONE);
                    // status stays 0 when the request throws or no line parses, so the failure
                    // path runs: with the no-internet message, or with message still empty.
                    if (status == 1) {
                        try {
                            /*Store value in shared preferences*/
                            if (userRead) {
                                sessionManager.saveUserName(loginResponse.getFull_name());
                                sessionManager.saveEmail(loginResponse.getEmail());
                                sessionManager.saveContactNumber(loginResponse.getPhone());
                                sessionManager.saveProfileImage(loginResponse.getProfile_pic());
                                sessionManager.savePosition(loginResponse.getPosition());
                            }

                            // The handler is static on the home activity and may be null. Then the
                            // what=105 notice is skipped, but what was saved above stays.
                            if (HomeActivityNew.handler != null) {
                                // This Message lives only inside the if block, so the snackbar
                                // below uses the task's String message field.
                                Message message = Message.obtain();
                                message.what = 105;
                                HomeActivityNew.handler.sendMessage(message);
                            }
                            AppUtils.showSnackBar(activity, llLoading, message);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        // Shows the server's failure message, the no-internet text, or an empty
                        // message when nothing was read.
                        AppUtils.showSnackBar(activity, llLoading, message);
                    }
                }
            }.execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Calling on check validation method*/
    private boolean checkValidation() {
        // Only the full name is required; email, phone and position may be empty and are still
        // sent.
        boolean result = true;
        if (edtFullName.getText().toString().trim().length() == 0) {
            inputFullName.setError(activity.getString(R.string.empty_firstname));
            result = false;
        }

        // Runs on every validation, whether or not the name was empty.
        AppUtils.removeError(edtFullName, inputFullName);
        return result;
    }

    /*Calling on check permission method*/
    private void checkPermission() {
        try {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    try {
                        selectImage();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(activity, "Permission Denied In checkPermission ", Toast.LENGTH_SHORT).show();
                }
            };

            // Storage read, storage write and camera are requested together; the dialog opens only
            // when the listener reports all granted, and any denial shows a toast instead.
            new MitsPermissions(activity).setPermissionListener(permissionlistener).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).check();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Calling on select image method*/
    private void selectImage() {
        try {
            // These labels are also the keys the click handler matches on.
            final CharSequence[] items = {"Take Photo", "Choose From Library", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Add Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Choices are matched by their label text, so these literals must stay
                    // identical to the entries in items.
                    if (items[item].equals("Take Photo")) {
                        takeCameraImage();
                    } else if (items[item].equals("Choose From Library")) {
                        // Opens a picker on external image content, wrapped in a chooser; the
                        // chosen URI returns in onActivityResult under SELECT_FILE.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Calling in take camera image method*/
    private void takeCameraImage() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing happens and no feedback is given.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    // The prefix is IMG_ followed by the yyyyMMdd_HHmmss pattern and an
                    // underscore; createTempFile adds a unique part and the .jpg suffix.
                    String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";
                    // The file goes in the app's own external Pictures folder, which FileProvider
                    // must expose for the camera app to write to it.
                    File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File image = File.createTempFile(imageFileName, ".jpg", storageDir);
                    imageFilePath = image.getAbsolutePath();
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared for the app, or getUriForFile throws and the camera is
                    // not started.
                    Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", image);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The camera writes to the EXTRA_OUTPUT URI and returns no path, which is why
                    // imageFilePath is stored before the launch.
                    startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Calling in get path method*/
    @SuppressWarnings("deprecation")
    private String getPath(Uri uri, Activity activity) {
        // Asks the resolver for the DATA column of the URI, moves to the first row and returns
        // that column as a path.
        String[] projection = {MediaStore.MediaColumns.DATA};
        // managedQuery hands the cursor to the activity to manage, so it is not closed here.
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /*Calling onactivity result method*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base Fragment still sees every result before the branches below.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // On a successful capture the file made in takeCameraImage becomes tempPath and is
            // sent to CropActivity with an output size of 400.
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                try {
                    tempPath = imageFilePath;
                    Log.v("tempPath to store", tempPath + "*");
                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.putExtra("imagePath", tempPath);
                    intent.putExtra("outputSize", 400);
                    startActivityForResult(intent, PICK_FROM_GALLERY_CROP);
                    Log.v("tempPath to store", tempPath + "*");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == SELECT_FILE && resultCode == Activity.RESULT_OK) {
                try {
                    // The content URI is turned into a file path by FileUtils.getPath and stored
                    // in tempPath before cropping, so the uncropped file is uploaded if no crop
                    // result replaces it.
                    selectedImageUri = data.getData();
                    tempPath = FileUtils.getPath(activity, selectedImageUri);
                    try {
                        // The preview has its own try, so a failure to show it still lets the crop
                        // start.
                        Picasso.get().load(new File(tempPath)).placeholder(R.drawable.ic_profile).into(ivUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.putExtra("imagePath", tempPath);
                    intent.putExtra("outputSize", 400);
                    startActivityForResult(intent, PICK_FROM_GALLERY_CROP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == PICK_FROM_GALLERY_CROP) {
                try {
                    // If the crop returns no data or no path, the exception is caught and tempPath
                    // keeps the uncropped path set earlier.
                    String filePath = data.getStringExtra("single_path");
                    File finalFile = new File(filePath);
                    tempPath = finalFile.getAbsolutePath();
                    // The preview shows the cropped file that will now be uploaded.
                    Picasso.get().load(finalFile).placeholder(R.drawable.ic_profile).into(ivUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            // Catches anything the branch-level catches miss, so a bad result never reaches the
            // caller.
            e.printStackTrace();
        }
    }
}
