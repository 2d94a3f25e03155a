package com.norsalix.box.glide;

import android.content.Context;

public final class GlideHelper {
    /**
     * The cast holds only if the app's Glide setup produces AppRequestManager instances; otherwise
     * it throws ClassCastException.
     */
    public static AppRequestManager getRequestManager(Context context) {
        return (AppRequestManager) com.bumptech.glide.c_2.d(context);
    }
}
