/*
 * Registers CoverModelLoaderFactory with Glide and turns off manifest-based Glide modules.
 */
package com.norsalix.box.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.nio.ByteBuffer;

public final class MyGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Prepending puts this loader ahead of Glide's built-in String loaders.
        registry.prepend(String.class, ByteBuffer.class, new CoverModelLoaderFactory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Only this module configures Glide, since no manifest modules are read.
        return false;
    }
}
