/*
 * Shows a swipeable full-screen gallery of image URLs passed in the intent, starting at a given
 * index, with toolbar actions to download or share the image on screen. Each page loads its URL,
 * with a fixed suffix appended, through Glide into a TouchImageView. Download and share both check
 * storage permissions first, then fetch the current page's image with PRDownloader into a fixed
 * folder on external storage. Download keeps the file name taken from the URL, while share always
 * writes one fixed file name and passes that file to AppUtils.sharePhoto when the download
 * completes. The intent extras must be read before setUpViews, since the adapter's page count and
 * the starting page come from them.
 */
package com.valbefen.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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

public class MultipleImageSliderActivity extends AppCompatActivity {

    /**
     * Replaced by the intent's "list" extra; the adapter reads it for the page count and for each
     * page's URL.
     */
    private ArrayList<String> listImages = new ArrayList<>();
    /**
     * Index of the page to open first, taken from the intent's "position" extra.
     */
    private int position = 0;

    private ViewPager viewpager;

    private SessionManager sessionManager;
    private LinearLayout llNavigation, llDownloadToolBar, llShareToolBar;
    private Toolbar toolbar;
    private Activity activity;
    private RegularTextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_image_slider);

        activity = MultipleImageSliderActivity.this;

        try {
            // Defaults to 0 when the extra is absent; the list cast below is unchecked.
            position = getIntent().getIntExtra("position", 0);
            listImages = (ArrayList<String>) getIntent().getSerializableExtra("list");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setUpViews();
        onClicks();

    }

    private void setUpViews() {
        toolbar = findViewById(R.id.toolbar);
        llNavigation = findViewById(R.id.llNavigation);
        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("View Images");
        llDownloadToolBar = findViewById(R.id.llDownloadToolBar);
        llShareToolBar = findViewById(R.id.llShareToolBar);
        // Both toolbar actions are shown on this screen.
        llDownloadToolBar.setVisibility(View.VISIBLE);
        llShareToolBar.setVisibility(View.VISIBLE);

        viewpager = findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive, so a neighbour is already loaded
        // when the user swipes to it.
        viewpager.setOffscreenPageLimit(1);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewpager.setAdapter(adapter);
        // Called after setAdapter, because the pager has no pages to select until an adapter is
        // set.
        viewpager.setCurrentItem(position);


    }

    private void onClicks() {
        // On Back Button Click
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                    AppUtils.finishActivityAnimation(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // on Download Button Click
        llDownloadToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PermissionListener permissionlistener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // The same suffix as in instantiateItem is appended, so the saved
                            // image is the variant on screen. The file name comes from the URL
                            // without the suffix. The page index is read when the permission is
                            // granted.
                            PRDownloader.download(listImages.get(viewpager.getCurrentItem()) + "&w=500", Environment.getExternalStorageDirectory() + "/Congress Sandesh/CongressSandeshImages/", FileUtils.getName(listImages.get(viewpager.getCurrentItem())))
                                    .build()
                                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                        @Override
                                        public void onStartOrResume() {
                                            AppUtils.showToast(activity, "Downloading Started!");
                                        }
                                    })
                                    .setOnPauseListener(new OnPauseListener() {
                                        // Pause, cancel and progress events change nothing on
                                        // screen; only start, completion and error produce toasts.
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
                                    })
                                    .start(new OnDownloadListener() {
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

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            Toast.makeText(activity, "Permission Denied In checkPermission ", Toast.LENGTH_SHORT).show();
                        }
                    };

                    // The download starts only inside onPermissionGranted, after both storage
                    // permissions are granted.
                    new MitsPermissions(activity)
                            .setPermissionListener(permissionlistener)
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .check();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // on Share Button Click
        llShareToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PermissionListener permissionlistener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // Uses one fixed file name, so every share targets the same path that
                            // onDownloadComplete passes to sharePhoto.
                            PRDownloader.download(listImages.get(viewpager.getCurrentItem()) + "&w=500", Environment.getExternalStorageDirectory() + "/Congress Sandesh/CongressSandeshImages/", "ShareImage.jpg")
                                    .build()
                                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                        @Override
                                        public void onStartOrResume() {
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
                                    })
                                    .start(new OnDownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            // This path is built from the same folder and file
                                            // name as the download target above, and the two must
                                            // stay in step.
                                            AppUtils.sharePhoto(Environment.getExternalStorageDirectory() + "/Congress Sandesh/CongressSandeshImages/ShareImage.jpg", activity);
                                        }

                                        @Override
                                        public void onError(com.downloader.Error error) {
                                            AppUtils.showToast(activity, "Sharing Failed!");
                                        }
                                    });
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            Toast.makeText(activity, "Permission Denied In checkPermission ", Toast.LENGTH_SHORT).show();
                        }
                    };

                    new MitsPermissions(activity)
                            .setPermissionListener(permissionlistener)
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .check();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Pages come from listImages by index. instantiateItem returns the inflated view itself as the
     * page key, which is why isViewFromObject compares by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return listImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching to the container; the view is added explicitly below, and
            // destroyItem removes the same view.
            View view = getLayoutInflater().inflate(R.layout.rowview_pager, container, false);
            TouchImageView imgFull = view.findViewById(R.id.imgFull);
            Glide.with(activity)
                    .load(listImages.get(position).trim() + "&w=500")
                    .placeholder(R.drawable.ic_logo_activity)
                    .into(imgFull);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes and plays the exit animation before super runs its default back handling.
        activity.finish();
        AppUtils.finishActivityAnimation(activity);
        super.onBackPressed();
    }
}
