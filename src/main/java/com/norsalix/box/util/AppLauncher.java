/*
 * Looks up a package's launch intent through the application context's PackageManager and can mark
 * it to start in a new task.
 */
package com.norsalix.box.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class AppLauncher {

    /**
     * 返回应用的启动意图
     *
     * @param packageName 应用包名
     * @return 启动意图, 没有返回null
     */
    public static Intent launchIntent(String packageName) {
        return launchIntent(packageName, false);
    }

    /**
     * 返回应用的启动意图
     *
     * @param packageName 应用包名
     * @param isNewTask   是否在新栈中打开
     * @return 启动意图, 没有返回null
     */
    public static Intent launchIntent(String packageName, final boolean isNewTask) {
        Context context = ActivityTracker.getApplication();
        PackageManager packageManager = context.getPackageManager();

        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher entry, and that null reaches the caller unchanged.
        if (launchIntent == null) {
            return null;
        }
        // addFlags changes the intent in place and returns it. Android needs
        // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
        return withNewTaskFlag(launchIntent, isNewTask);
    }

    // 是否在新栈中打开
    private static Intent withNewTaskFlag(Intent original, boolean isNewTask) {
        // 在新栈中启动Activity
        return isNewTask ? original.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : original;
    }
}
