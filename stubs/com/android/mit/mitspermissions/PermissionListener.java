// Stand-in for the PermissionListener interface of the com.android.mit permissions library (served
// by no package registry), written from the app's callers.
package com.android.mit.mitspermissions;

import java.util.ArrayList;

/**
 * Receives the outcome of MitsPermissions.check(), on the main thread.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
