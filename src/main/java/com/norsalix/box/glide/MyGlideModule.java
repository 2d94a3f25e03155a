package com.norsalix.box.glide;

import android.content.Context;

import com.bumptech.glide.i;

import java.nio.ByteBuffer;

public final class MyGlideModule extends com.bumptech.glide.p.a_2 {

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, i registry) {
        // Registers CoverModelLoaderFactory so String models can be loaded as ByteBuffer data.
        registry.b(String.class, ByteBuffer.class, new CoverModelLoaderFactory());
    }
}
