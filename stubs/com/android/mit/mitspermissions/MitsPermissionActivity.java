// Stand-in for the permission-request screen of the com.android.mit permissions library (served by
// no package registry), written from the app's callers. Declared in the app's manifest with a
// translucent theme.
package com.android.mit.mitspermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Invisible screen started by MitsPermissions.check() with the permissions not yet granted. It
 * asks the system for them, reports the outcome to the listener that started it and finishes.
 */
public class MitsPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 10;

    /** Listener of the latest check() still waiting for an answer. */
    static PermissionListener pendingListener;

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            report(new ArrayList<String>());
            return;
        }
        // After a re-creation the system dialog is still showing its earlier request.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requested, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An interrupted request gives empty arrays, so the current state decides as well.
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            for (int i = 0; !granted && i < requested.length && i < grantResults.length; i++) {
                granted = permission.equals(requested[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                denied.add(permission);
            }
        }
        report(denied);
    }

    private void report(ArrayList<String> denied) {
        PermissionListener listener = pendingListener;
        pendingListener = null;
        finish();
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }
}
