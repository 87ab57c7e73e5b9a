/*
 * Shows one remote image in a zoomable view and lets the user download or share that same image.
 * onCreate reads the "isForFull" and "imagePath" extras, then setUpViews loads the image with
 * Glide and wires the back, download and share actions. Download and share both request the
 * storage permissions through MitsPermissions, and only once they are granted does PRDownloader
 * fetch the URL into one folder under external storage. Download keeps the file under the name
 * FileUtils.getName derives from imagePath; share always writes ShareImage.jpg and, on completion,
 * passes that path to AppUtils.sharePhoto.
 */
package com.valbefen.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbefen.R;
import com.valbefen.classes.TouchImageView;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.AppUtils;
import com.valbefen.utils.FileUtils;
import com.valbefen.utils.SessionManager;
import com.android.mit.mitspermissions.MitsPermissions;
import com.android.mit.mitspermissions.PermissionListener;
import com.bumptech.glide.Glide;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.util.ArrayList;

public class ActivityImageSlider extends AppCompatActivity {

    /**
     * Holds this instance so the anonymous listeners and download callbacks can pass it as the
     * Context without qualifying this.
     */
    private Activity activity;
    private Toolbar toolbar;
    private LinearLayout llNavigation,llShareToolBar,llDownloadToolBar,llDelete;
    private RegularTextView txtTitle;
    private ProgressBar pbImage;
    private SessionManager sessionManager;
    /**
     * Set in onCreate before setUpViews runs; the Glide load and both download handlers all build
     * their URL from it by appending a fixed "&w=500" query parameter, so the value is expected to
     * already carry a query string.
     */
    private String imagePath = "";
    private TouchImageView iconView;

    /**
     * Picks the Glide branch in setUpViews; it stays false when the intent has no "isForFull"
     * extra.
     */
    private Boolean isForFull=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        activity = this;
        sessionManager =new SessionManager(activity);
        // If reading the extras throws, imagePath falls back to "" and isForFull keeps whatever
        // value it had already been given.
        try {
            isForFull=getIntent().getBooleanExtra("isForFull",false);

            imagePath =getIntent().getStringExtra("imagePath");
        }catch (Exception e){
            imagePath="";

            e.printStackTrace();
        }
        // Runs last because the image load and the click handlers read imagePath and isForFull.
        setUpViews();
    }

    /**
     * Binds the views, starts the image load and attaches the navigation, download and share
     * listeners; the listeners only run later, on user clicks.
     */
    private void setUpViews() {
        toolbar=findViewById(R.id.toolbar);
        llNavigation=findViewById(R.id.llNavigation);
        txtTitle=  findViewById(R.id.txtTitle);
        txtTitle.setText("View Image");
        iconView= findViewById(R.id.ivRowView_Product);
        pbImage= findViewById(R.id.pbImage);
        llDownloadToolBar=findViewById(R.id.llDownloadToolBar);
        llShareToolBar=findViewById(R.id.llShareToolBar);
        llDownloadToolBar.setVisibility(View.VISIBLE);
        llShareToolBar.setVisibility(View.VISIBLE);
        try {
            // The two branches differ only in space handling: this one loads the URL as given, the
            // other replaces each space with %20, e.g. "a b.jpg?id=1" becomes
            // "a%20b.jpg?id=1&w=500".
            if (isForFull) {
                // the image loading with glide from url
            Glide.with(activity)
                    .load(imagePath+"&w=500")
                    .placeholder(R.drawable.ic_logo_activity).into(iconView);
            } else {
                String imagevalpath=imagePath+"&w=" +
                        "500";
                imagevalpath= imagevalpath.replace(" ","%20");
                // the image loading with glide from url
                Glide.with(activity)
                        .load(imagevalpath)
                        .placeholder(R.drawable.ic_logo_activity).into(iconView);
            }

        } catch (Exception e) {
            // A failure while starting the load is only printed; the placeholder drawable is not
            // set in that case.
            e.printStackTrace();
        }


        // Closes the screen and plays the exit animation from AppUtils, the same pair of steps
        // used in onBackPressed.
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
                AppUtils.finishActivityAnimation(activity);
            }
        });

        // Download flow: the permission check runs first and the download is started only from
        // onPermissionGranted.
        llDownloadToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A new listener is built on every click, so each tap triggers its own
                    // permission check and its own download request.
                    PermissionListener permissionlistener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            //<- code to store -->
                            PRDownloader.download(imagePath+"&w=500",
                                    Environment.getExternalStorageDirectory() + "/Congress Sandesh/CongressSandeshImages/",
                                    FileUtils.getName(imagePath))
                                    .build()
                                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                        // Shows a toast each time the download starts or resumes.
                                        @Override
                                        public void onStartOrResume() {
                                            AppUtils.showToast(activity, "Downloading Started!");
                                        }
                                    })
                            .setOnPauseListener(new OnPauseListener() {
                                // The pause, cancel and progress callbacks are empty, so those
                                // events give the user no feedback.
                                @Override
                                public void onPause() {

                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(Progress progress) {

                                }
                            }).start(new OnDownloadListener() {
                                // Completion and error each end with a single toast; the file
                                // stays in the storage folder under the name from
                                // FileUtils.getName.
                                @Override
                                public void onDownloadComplete() {
                                    AppUtils.showToast(activity, "Downloading Completed!");
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    AppUtils.showToast(activity, "Downloading Failed!");
                                }
                            });
                        }

                        // Any denied permission ends the flow with a toast, and nothing is
                        // downloaded.
                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            Toast.makeText(activity, "Permission Denied In checkPermission ", Toast.LENGTH_SHORT).show();
                        }
                    };
                    // Requests write and read external-storage permissions together; check()
                    // delivers the outcome to the listener above.
                    new MitsPermissions(activity).setPermissionListener(permissionlistener).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Share flow: same permission and download steps as the download button, but the target
        // name is fixed to ShareImage.jpg.
        llShareToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PermissionListener permissionlistener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            //<- code to store -->
                            PRDownloader.download(imagePath+"&w=500",
                                    Environment.getExternalStorageDirectory() + "/Congress Sandesh/CongressSandeshImages/",
                                    "ShareImage.jpg")
                                    .build()
                                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                        @Override
                                        public void onStartOrResume() {
                                            // Shown while the shared copy downloads; sharing only
                                            // happens after the file is complete.
                                            AppUtils.showToast(activity, "Please wait!");
                                        }
                                    })
                                    .setOnPauseListener(new OnPauseListener() {
                                        @Override
                                        public void onPause() {

                                        }
                                    })
                                    .setOnCancelListener(new OnCancelListener() {
                                        @Override
                                        public void onCancel() {

                                        }
                                    })
                                    .setOnProgressListener(new OnProgressListener() {
                                        @Override
                                        public void onProgress(Progress progress) {

                                        }
                                    }).start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // This path repeats the folder and the ShareImage.jpg name
                                    // used as the download target, so changing one requires
                                    // changing the other.
                                    AppUtils.sharePhoto(Environment.getExternalStorageDirectory() + "/Congress Sandesh/CongressSandeshImages/ShareImage.jpg", activity);
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    // On a download error nothing is handed to the share helper.
                                    AppUtils.showToast(activity, "Sharing Failed!");
                                }
                            });

                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            Toast.makeText(activity, "Permission Denied In checkPermission ", Toast.LENGTH_SHORT).show();
                        }
                    };
                    new MitsPermissions(activity).setPermissionListener(permissionlistener).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Closes the screen with the same exit animation as the navigation button before delegating to
     * the default back handling.
     */
    @Override
    public void onBackPressed() {
        activity.finish();
        AppUtils.finishActivityAnimation(activity);
        super.onBackPressed();
    }

}
