package com.pax.renvanix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the apps installed on the device.
 */
public final class AndroidUtil {
    private AndroidUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The packages that offer a service for the action, each once; a new list the caller may change.
     */
    public static List<String> lookForAppsWithAction(Context context, String action) {
        List<String> packages = new ArrayList<>();
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(action), 0);
        for (ResolveInfo info : services) {
            if (!packages.contains(info.serviceInfo.packageName)) {
                packages.add(info.serviceInfo.packageName);
            }
        }
        return packages;
    }

    public static boolean lookForApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
