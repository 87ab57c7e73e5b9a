package com.valbefen.profile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbefen.R;
import com.valbefen.TestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

/** User steps shared by the profile-area tests. */
final class Steps {
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private Steps() {
    }

    /** The user taps "Allow" for the storage and camera permissions. */
    static void allow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** Taps the field and then the given entry of the list dialog it opens. */
    static void choose(Activity a, int field, int entry) {
        a.findViewById(field).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    }

    /** Waits for the screen's loading panel, taps a picker field and chooses the row showing name. */
    static void pick(Activity a, int field, String name) {
        TestSupport.await("loading to end", () -> a.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        a.findViewById(field).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rvState);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 5000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtName)).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /** A file of the given size (a sparse tail) in the app's cache folder. */
    static File file(Activity a, String name, long size) throws Exception {
        File file = new File(a.getExternalCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write("%PDF-1.4 letter\n".getBytes("UTF-8"));
            out.setLength(size);
        }
        return file;
    }

    /** Answers the picker the screen started last with the chosen file, as the system would. */
    static void answer(Activity a, Uri chosen) {
        ShadowActivity shadow = shadowOf(a);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(chosen));
    }
}
