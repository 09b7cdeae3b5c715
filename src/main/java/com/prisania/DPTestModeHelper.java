/*
 * Reads one string from the application's manifest meta-data. Every kind of absence turns into an
 * empty string, so callers test for "" rather than for null.
 */
package com.prisania;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The build's test-mode tier, from the application meta-data "TestModeTierType" (for example
 * "Staging"); "" when none is set.
 */
public class DPTestModeHelper {
    private static final String TestModeTierMetaDataKey = "TestModeTierType";

    public static String GetTestModeTierType(Activity activity) {
        try {
            // Without GET_META_DATA, the returned ApplicationInfo carries no meta-data.
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest declares no meta-data at all.
            if (applicationInfo.metaData != null) {
                // A missing key also gives "".
                return applicationInfo.metaData.getString(TestModeTierMetaDataKey, "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed under its own name: no tier.
        }
        return "";
    }
}
