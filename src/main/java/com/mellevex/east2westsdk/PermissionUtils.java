/*
 * Declares the callback that Utils.requestPermissions calls at once when no permission is missing.
 */
package com.mellevex.east2westsdk;

public class PermissionUtils {
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }
}
