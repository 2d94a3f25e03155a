/*
 * Tells whether a package name is non-blank and has a launch intent. A blank or null name returns
 * false without a PackageManager query.
 */
package com.norsalix.box.util;

public final class LaunchUtils {

    public static boolean isLaunchable(String packageName) {
        return !isBlank(packageName) && AppLauncher.launchIntent(packageName) != null;
    }

    private static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        int length = text.length();
        // An empty string skips the loop and counts as blank.
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
