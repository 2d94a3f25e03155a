package com.norsalix.box.glide;

import com.bumptech.glide.load.p.n;
import com.bumptech.glide.load.p.o;
import com.bumptech.glide.load.p.r;

import java.nio.ByteBuffer;

public class CoverModelLoaderFactory implements o<String, ByteBuffer> {
    @Override
    public n<String, ByteBuffer> a(r multiFactory) {
        return new CoverModelLoader();
    }
}
