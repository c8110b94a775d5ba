/*
 * Reads the running app's own version name from PackageManager and returns "0.0.0" if the lookup
 * throws.
 */
package com.zallavia.client.version;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {


    public static void init(Application application, String channel) {

    }

    public static String getVersionName(Application application) {
        // Returned only when the lookup throws; if versionName itself is null, that null replaces
        // the default.
        String version = "0.0.0";
        try {
            PackageManager pm = application.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(application.getPackageName(), 0);

            version = packageInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

}
