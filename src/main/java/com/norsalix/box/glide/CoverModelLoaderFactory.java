/*
 * Supplies Glide with CoverModelLoader instances for String models that resolve to ByteBuffer.
 */
package com.norsalix.box.glide;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.nio.ByteBuffer;

public class CoverModelLoaderFactory implements ModelLoaderFactory<String, ByteBuffer> {
    @Override
    public ModelLoader<String, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
        // The loader keeps no state, so a new instance per build is enough.
        return new CoverModelLoader();
    }

    @Override
    public void teardown() {
    }
}
