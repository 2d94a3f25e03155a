/*
 * Returns Glide's manager for a context, cast to AppRequestManager.
 */
package com.norsalix.box.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static AppRequestManager getRequestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }
}
