package com.norsalix.box.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.q.d.l;

/**
 * The overrides only narrow return types to AppRequestBuilder so chains need no casts. The
 * constructor is package-private, so instances come from AppRequestManager.
 */
public class AppRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {

    /**
     * transcodeClass fixes the result type this builder produces.
     */
    AppRequestBuilder(com.bumptech.glide.c_2 glide, k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> C() {
        return (AppRequestBuilder<TranscodeType>) super.C();
    }

    @Override
    public AppRequestBuilder<TranscodeType> D() {
        return (AppRequestBuilder<TranscodeType>) super.D();
    }

    @Override
    public AppRequestBuilder<TranscodeType> E() {
        return (AppRequestBuilder<TranscodeType>) super.E();
    }

    @Override
    public AppRequestBuilder<TranscodeType> b(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.b(b);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(float f) {
        return (AppRequestBuilder<TranscodeType>) super.a(f);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.o.j strategy) {
        return (AppRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.g_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(boolean b) {
        return (AppRequestBuilder<TranscodeType>) super.a(b);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.load.g_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.a(signature);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> a(h_2<Y> option, Y y) {
        return (AppRequestBuilder<TranscodeType>) super.a(option, y);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.a(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(l l) {
        return (AppRequestBuilder<TranscodeType>) super.a(l);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(m<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.r.a_2<?> other) {
        return (AppRequestBuilder<TranscodeType>) super.a(other);
    }

    /**
     * Like the methods at 322, 328 and 334, this ignores the super result and returns this. The
     * caller always keeps this same builder.
     */
    public AppRequestBuilder<TranscodeType> transition(com.bumptech.glide.l<?, ? super TranscodeType> transitionOptions) {
        super.a(transitionOptions);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.r.e_2<TranscodeType> listener) {
        super.a(listener);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(Object o) {
        super.a(o);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(String s) {
        super.a(s);
        return this;
    }

    /**
     * Unlike a(Object) and a(String), the Integer overload casts the super result instead of
     * returning this.
     */
    @Override
    public AppRequestBuilder<TranscodeType> a(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }
}
