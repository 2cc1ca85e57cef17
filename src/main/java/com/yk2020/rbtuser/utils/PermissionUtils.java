/*
 * Asks for one runtime permission chosen by request code: CODE_RECORD_AUDIO for the microphone or
 * CODE_CAMERA for the camera. If the permission is already granted, the callback runs at once.
 * Otherwise the system prompt is shown, and the answer goes to the activity's
 * onRequestPermissionsResult with the same code.
 */
package com.yk2020.rbtuser.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Description: 运行时权限申请
 */
public class PermissionUtils {

    public static final int CODE_RECORD_AUDIO = 0;
    public static final int CODE_CAMERA = 4;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        String permission;
        if (requestCode == CODE_RECORD_AUDIO) {
            permission = Manifest.permission.RECORD_AUDIO;
        } else if (requestCode == CODE_CAMERA) {
            permission = Manifest.permission.CAMERA;
        } else {
            // Any other code returns without asking and without calling back.
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            // The callback runs synchronously only in the granted case; after a prompt this method
            // never calls it.
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
