package com.valbefen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.valbefen.R;
import com.valbefen.activity.LoginActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static helpers shared by the screens: API value cleaning, dates, keyboard, toasts and
 * snackbars, transitions, validation, and sharing or downloading files.
 */
public class AppUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /* The error-clearing watcher currently attached to each field, so that repeated validation
       replaces it instead of stacking another one. */
    private static final Map<EditText, TextWatcher> errorWatchers = new WeakHashMap<>();

    private static Typeface typefaceRegular;

    /**
     * A string value from the API with JSON null (read as "null") and a missing value mapped to
     * "". Any other value is returned as it is.
     */
    public static String getValidAPIStringResponse(String value) {
        if (value == null || value.equals("null")) {
            return "";
        }
        return value;
    }

    /**
     * An integer value from the API; empty, missing or non-numeric values give 0.
     */
    public static int getValidAPIIntegerResponse(String value) {
        if (value == null) {
            return 0;
        }
        String text = value.trim();
        if (text.length() == 0 || text.equals("null")) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                // A decimal such as "1.0" still counts by its whole part.
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e1) {
                return 0;
            }
        }
    }

    /**
     * The Base64 (android.util.Base64.DEFAULT) form of the UTF-8 text; "" stays "".
     */
    public static String convertToBase64(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.DEFAULT);
    }

    /**
     * The text in upper case, used to compare without regard to case; null gives "".
     */
    public static String getCapitalText(String text) {
        if (text == null) {
            return "";
        }
        return text.toUpperCase(Locale.ROOT);
    }

    /**
     * Unix time in seconds, as a decimal string, of local midnight on the given date; "" when the
     * date does not match the pattern.
     */
    public static String convertStringToTimestamp(String date, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            Date parsed = format.parse(date.trim());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsed);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return String.valueOf(calendar.getTimeInMillis() / 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The local date of a Unix time in seconds, formatted with the pattern; the inverse of
     * convertStringToTimestamp.
     */
    public static String getDateCurrentTimeString(long seconds, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(new Date(seconds * 1000L));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Re-formats a date from one pattern to another; "" when it does not match the input pattern.
     */
    public static String universalDateConvert(String date, String inputPattern, String outputPattern) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            return outputFormat.format(inputFormat.parse(date.trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void hideKeyboard(View view, Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View target = view != null ? view : activity.getCurrentFocus();
            if (inputMethodManager != null && target != null) {
                inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showKeyboard(EditText editText, Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && editText != null) {
                editText.requestFocus();
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Activity activity, String message) {
        try {
            Toast.makeText(activity, message == null ? "" : message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message in a snackbar anchored at the view, styled like the app's other
     * snackbars.
     */
    public static void showSnackBar(Activity activity, View view, String message) {
        try {
            Snackbar snackbar = Snackbar.make(view, message == null ? "" : message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackground(ContextCompat.getDrawable(activity, R.drawable.snackbar_drawable));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            if (textView != null) {
                // Allows up to four lines so longer server messages fit.
                textView.setMaxLines(4);
                textView.setTypeface(getTypefaceRegular(activity));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
            }
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void noInternetSnakeBar(Activity activity, View view) {
        try {
            showSnackBar(activity, view, activity.getString(R.string.no_internet_message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells a guest that the feature needs signing in, and offers the login screen.
     */
    public static void showLoginDialog(final Activity activity) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle("Login required")
                    .setMessage("Please login to use this feature.")
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            startActivityAnimation(activity);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transition used when a screen is opened.
     */
    public static void startActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * Transition used when a screen is closed.
     */
    public static void finishActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * Closes the start drawer when it is open, opens it otherwise.
     */
    public static void openDrawerLeft(DrawerLayout drawerLayout) {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the layout's error as soon as the field's text changes.
     */
    public static void removeError(EditText editText, final TextInputLayout textInputLayout) {
        if (editText == null || textInputLayout == null) {
            return;
        }
        TextWatcher previous = errorWatchers.remove(editText);
        if (previous != null) {
            editText.removeTextChangedListener(previous);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (textInputLayout.getError() != null || textInputLayout.isErrorEnabled()) {
                        textInputLayout.setError(null);
                        textInputLayout.setErrorEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editText.addTextChangedListener(watcher);
        errorWatchers.put(editText, watcher);
    }

    public static boolean emailValidator(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the password is long enough (at least 5 characters).
     */
    public static boolean validPasswordChange(String password) {
        return password != null && password.length() >= 5;
    }

    /**
     * The MD5 digest of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes(UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Upper-cases the first letter of every word ("john smith" gives "John Smith"). The other
     * letters are kept as typed, so names such as "McDonald" stay intact.
     */
    public static String toDisplayCase(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || c == '-') {
                startOfWord = true;
                builder.append(c);
            } else if (startOfWord) {
                builder.append(Character.toUpperCase(c));
                startOfWord = false;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * The font in R.string.font_regular, loaded from the assets once.
     */
    public static Typeface getTypefaceRegular(Activity activity) {
        try {
            if (typefaceRegular == null) {
                typefaceRegular = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.font_regular));
            }
            return typefaceRegular;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Typeface.DEFAULT;
    }

    /**
     * Shares a link as plain text through the system chooser.
     */
    public static void SharLink(String url, Activity activity) {
        try {
            if (url == null || url.trim().length() == 0) {
                showToast(activity, "Link is not available to share.");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url.trim());
            activity.startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares an image file through the app's FileProvider and the system chooser.
     */
    public static void sharePhoto(String filePath, Activity activity) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                showToast(activity, "Image is not available to share.");
                return;
            }
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, "Share via");
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the file with the system DownloadManager into the public Downloads folder, with a
     * notification while it runs and when it completes.
     */
    public static void downloadFile(String url, Activity activity) {
        try {
            if (url == null || url.trim().length() == 0) {
                showToast(activity, "File is not available to download.");
                return;
            }
            String fileName = FileUtils.getName(url.trim());
            if (fileName.length() == 0) {
                fileName = "download_" + System.currentTimeMillis();
            }
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager == null) {
                showToast(activity, "Download is not available.");
                return;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.trim()));
            request.setTitle(fileName);
            request.setDescription("Downloading");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
            showToast(activity, "Downloading " + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "Unable to download the file.");
        }
    }
}
