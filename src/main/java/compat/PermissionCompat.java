/*
 * Thin wrappers around the activity's own permission calls.
 */
package compat;

import android.app.Activity;
import android.os.Process;

public final class PermissionCompat {
    private PermissionCompat() {
    }

    public static int checkPermission(final Activity activity, final String permission) {
        // Checks for this process's pid and uid and returns PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return activity.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** API 23+; the answer comes back through the activity's onRequestPermissionsResult. */
    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        // Shows the system dialog; requestCode identifies the answer when it comes back.
        activity.requestPermissions(permissions, requestCode);
    }
}
