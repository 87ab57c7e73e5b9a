// Stand-in for the MitsPermissions builder of the com.android.mit permissions library (served by
// no package registry), written from the app's callers.
package com.android.mit.mitspermissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Builder that checks runtime permissions: new MitsPermissions(activity)
 * .setPermissionListener(listener).setPermissions(...).check(). If every permission is already
 * granted, the listener's onPermissionGranted runs at once inside check(); otherwise
 * MitsPermissionActivity asks for the missing ones and reports to the listener afterwards.
 */
public class MitsPermissions {

    private final Activity activity;
    private PermissionListener listener;
    private String[] permissions = new String[0];

    public MitsPermissions(Activity activity) {
        this.activity = activity;
    }

    public MitsPermissions setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public MitsPermissions setPermissions(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    /**
     * Call on the main thread.
     */
    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        MitsPermissionActivity.pendingListener = listener;
        Intent intent = new Intent(activity, MitsPermissionActivity.class);
        intent.putExtra(MitsPermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        activity.startActivity(intent);
    }
}
