/*
 * Answers two questions about the app's environment: whether it may draw over other apps, and its
 * version name.
 */
package br.com.dormenex.taxi.drivermachine.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class ManagerUtil {

    public static boolean hasSystemOverlayPermission(Context ctx) {
        // Before Android M the overlay permission is granted at install, so it counts as held.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx);
    }

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the version is an empty string instead of an
            // exception.
            return "";
        }
    }
}
