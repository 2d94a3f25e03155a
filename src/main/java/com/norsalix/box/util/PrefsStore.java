/*
 * Wraps two private SharedPreferences files: "pixel_color" holds every typed key read or written
 * here, and "pixel_map" holds only the PIXEL_MAP_ORDER string. Each call fetches the preferences
 * by name from the application context. Writes go through apply(), which updates the in-memory
 * values at once and saves to disk in the background, so a read right after a put sees the new
 * value. Missing keys default to false, 0, 0L or null unless the caller passes another default.
 */
package com.norsalix.box.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsStore {

    private static SharedPreferences mapPrefs() {
        return ActivityTracker.getApplication().getSharedPreferences("pixel_map", Context.MODE_PRIVATE);
    }

    private static SharedPreferences colorPrefs() {
        return ActivityTracker.getApplication().getSharedPreferences("pixel_color", Context.MODE_PRIVATE);
    }


    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return colorPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        colorPrefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        // A missing key reads as 0; PixelRepository treats 0 as "never set" for LAST_NEW_PIC_TIME.
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return colorPrefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        colorPrefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key) {
        // A missing key reads as 0, which PixelRepository treats as an unset LOCK_INFO.
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return colorPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        colorPrefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as null, so callers test the result with TextUtils.isEmpty.
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return colorPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        colorPrefs().edit().putString(key, value).apply();
    }

    public static void putStringSet(String key, Set<String> value) {
        colorPrefs().edit().putStringSet(key, value).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> value) {
        // SharedPreferences must not see the returned set modified; PixelRepository copies it
        // before changing it.
        return colorPrefs().getStringSet(key, value);
    }

    public static String getPixelMapOrder() {
        // A missing key reads as an empty string, never null.
        return mapPrefs().getString("PIXEL_MAP_ORDER", "");
    }

    public static void setPixelMapOrder(String string) {
        // PixelRepository writes "" here after merging, which marks the leftover order as
        // consumed.
        mapPrefs().edit().putString("PIXEL_MAP_ORDER", string).apply();
    }
}
