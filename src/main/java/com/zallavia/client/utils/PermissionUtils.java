package com.zallavia.client.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The phone-call permission. The answer to a request comes back to the activity's
 * EasyPermissions callbacks with {@link #REQUEST_CALL_PHONE}.
 */
public class PermissionUtils {

    public static final int REQUEST_CALL_PHONE = 6;

    /**
     * True if the app may place calls; otherwise asks the user for it and returns false.
     */
    public static boolean checkCallPermission(Activity activity) {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CALL_PHONE)) {
            return true;
        }
        EasyPermissions.requestPermissions(activity, "拨打电话需要通话权限", REQUEST_CALL_PHONE,
                Manifest.permission.CALL_PHONE);
        return false;
    }

    /**
     * For a permission the user refused for good: says why it is needed and offers to open the
     * app's system settings, where it can be granted.
     */
    public static void showPermissionSettingsDialog(final Activity activity, String message, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
