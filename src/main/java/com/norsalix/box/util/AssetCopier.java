/*
 * Copies one asset into a file and returns false only when opening the asset throws an
 * IOException.
 */
package com.norsalix.box.util;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {

    public static boolean copyAsset(String assetPath, File dstFile) {
        Application context = ActivityTracker.getApplication();
        try {
            InputStream in = context.getAssets().open(assetPath);
            // writeStream closes the asset stream itself and overwrites any existing destination.
            FileUtils.writeStream(dstFile, in);
            return true;
        } catch (IOException io) {
            io.printStackTrace();
        }
        return false;
    }
}
