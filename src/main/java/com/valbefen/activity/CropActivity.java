/*
 * Lets the user crop an image file named in the starting intent and hands the saved crop back to
 * the caller. onCreate reads the path and the target size, checks the file through
 * ImagePath.compressImage, looks up the views and loads the bitmap into a CropImageView in
 * free-ratio mode. A tap on the crop button takes the cropped bitmap, shows it in a plain
 * ImageView and passes it to a background task. That task writes it as a JPEG under external
 * storage, then runs it through ImagePath.cropAndCompressImage. The resulting path is returned
 * through setResult under "single_path", and the screen closes.
 */
package com.valbefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbefen.R;
import com.valbefen.classes.CropImageView;
import com.valbefen.classes.ImagePath;
import com.valbefen.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CropActivity extends AppCompatActivity {

    private Activity activity;
    private Toolbar toolbar;
    private LinearLayout llMenu;
    private CropImageView mCropView;
    private ImageView result_image;
    private Button btnCrop;
    private String imagePath = "";
    /**
     * True once a crop has been taken; only the crop button's listener reads or sets it.
     */
    private boolean isForSave = false;

    String IMAGE_DIRECTORY_NAME = "/CongressSandesh/Images/";
    /**
     * Set on the UI thread by the crop button before cropAsync starts and read by the background
     * task, so it must be assigned before the task is executed.
     */
    private Bitmap cropped = null;

    /**
     * Width and height, in pixels, handed to the second save pass; the caller can override it with
     * the "outputSize" extra, and it is 200 when that extra is absent.
     */
    private int outputSize=200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_crop);
            activity = this;
            imagePath = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("imagePath"));
            outputSize= getIntent().getIntExtra("outputSize",200);
            // Only the returned file is checked for existence; the bitmap shown is still decoded
            // from imagePath itself.
            File f = ImagePath.compressImage(activity,imagePath);
            // The views must be looked up before initToolbar and onclickEvents use toolbar and
            // btnCrop, so the order of these three calls matters.
            initView();
            initToolbar();
            onclickEvents();
            // If compressImage gives null or a file that does not exist, the user sees a toast and
            // the screen closes without setting a result.
            if (f != null && f.exists()) {
                setCropImage(imagePath);
            }else {
                Toast.makeText(activity, "File does not exists!", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCropImage(String imagePath) {
        try {
            mCropView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            // RATIO_FREE lets the crop frame take any aspect ratio; the fixed output size is
            // applied only when the crop is saved.
            mCropView.setCropMode(CropImageView.CropMode.RATIO_FREE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {
            toolbar = findViewById(R.id.toolbar);
            mCropView = findViewById(R.id.cropImageView);
            result_image = findViewById(R.id.result_image);
            btnCrop = findViewById(R.id.btnCrop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolbar() {
        try {
            TextView txtTitle = findViewById(R.id.txtTitle);
            LinearLayout llNavigation = findViewById(R.id.llNavigation);
            setSupportActionBar(toolbar);
            txtTitle.setText("Crop Image");
            llNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Closes without calling setResult, so the caller receives
                        // RESULT_CANCELED.
                        finish();
                        AppUtils.finishActivityAnimation(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void onclickEvents() {
        try {
            btnCrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set once and never cleared, so each instance crops and saves at
                    // most one time; if saving yields no path, the screen closes with a message.
                    if (!isForSave) {
                        isForSave=true;
                        cropped = mCropView.getCroppedBitmap();
                        // The crop view is hidden and the preview shown in its place, so the frame
                        // cannot be moved while the save runs.
                        mCropView.setVisibility(View.GONE);
                        result_image.setVisibility(View.VISIBLE);
                        result_image.setImageBitmap(cropped);
                        cropAsync();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cropAsync() {
        try {
            new AsyncTask<Void, Void, Void>() {
                // Set in doInBackground and read in onPostExecute; staying "" means nothing usable
                // was saved.
                private String path = "";

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... aVoid) {
                    try {
                        FileOutputStream fos = null;
                        File destination = null;
                        try {
                            // The folder is created on first use; the result of mkdirs is not
                            // checked, so a failure only shows when the stream is opened.
                            File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY_NAME);
                            if (!mediaStorageDir.exists()) {
                                mediaStorageDir.mkdirs();
                            }
                            // The current time in milliseconds names the file, as
                            // IMG_<millis>.jpg, so each save gets its own file unless two saves
                            // fall in the same millisecond.
                            String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
                             destination = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY_NAME + "/" + "IMG_" + timeStamp + ".jpg");
                             fos = new FileOutputStream(destination.getAbsolutePath());
                            // Quality 100 keeps this first JPEG as close to the cropped bitmap as
                            // the format allows before the second pass changes its size.
                            cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closing in finally releases the file handle even when compress
                            // throws.
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            // Second pass sizes the saved JPEG to outputSize by outputSize; an
                            // exception here (also when the first pass could not write the file)
                            // is caught and leaves path at "", so no result is returned.
                            File file = ImagePath.cropAndCompressImage(activity,destination.getAbsolutePath(),outputSize,outputSize);
                            if (file != null && file.exists()) {
                                path = file.getAbsolutePath();
                                System.out.println("" + file.getAbsolutePath());
                            } else {
                                path = "";
                                System.out.println("error saving file!!");
                            }
                        } catch (Exception exx) {
                            exx.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    try {
                        // Only a non-empty path returns RESULT_OK with "single_path" and closes
                        // the screen; otherwise a toast says the crop was not saved and the screen
                        // closes without a result, so the caller receives RESULT_CANCELED.
                        if (path != null && path.trim().length() > 0) {
                            try {
                                Intent intent = new Intent()
                                        .putExtra("single_path", path);
                                setResult(RESULT_OK, intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity, "Cropped image could not be saved!", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Finishes, plays the exit animation, then lets super handle the press; no result is
            // set, so the caller gets RESULT_CANCELED.
            activity.finish();
            AppUtils.finishActivityAnimation(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }
}
