package com.norsalix.box.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.m;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.load.q.d.l;

/**
 * Each override only narrows the return type to AppRequestOptions so chains need no casts. Each
 * cast relies on the superclass returning an AppRequestOptions, either this instance or a copy of
 * it.
 */
public final class AppRequestOptions extends com.bumptech.glide.r.f_2 implements Cloneable {

    @Override
    public AppRequestOptions B() {
        // Ignores the super result and returns this, so the caller always gets this same instance.
        super.B();
        return this;
    }

    @Override
    public AppRequestOptions C() {
        return (AppRequestOptions) super.C();
    }

    @Override
    public AppRequestOptions D() {
        return (AppRequestOptions) super.D();
    }

    @Override
    public AppRequestOptions E() {
        return (AppRequestOptions) super.E();
    }

    @Override
    public AppRequestOptions b(boolean b) {
        return (AppRequestOptions) super.b(b);
    }

    @Override
    public AppRequestOptions clone() {
        // The cast holds only while the superclass clone keeps the runtime class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions a(float f) {
        return (AppRequestOptions) super.a(f);
    }

    @Override
    public AppRequestOptions a(j j) {
        return (AppRequestOptions) super.a(j);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.g_2 priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    public AppRequestOptions a(boolean b) {
        return (AppRequestOptions) super.a(b);
    }

    @Override
    public AppRequestOptions a(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.load.g_2 signature) {
        return (AppRequestOptions) super.a(signature);
    }

    @Override
    public <Y> AppRequestOptions a(h_2<Y> option, Y y) {
        return (AppRequestOptions) super.a(option, y);
    }

    @Override
    public AppRequestOptions a(Class<?> clazz) {
        return (AppRequestOptions) super.a(clazz);
    }

    @Override
    public AppRequestOptions a(l l) {
        return (AppRequestOptions) super.a(l);
    }

    @Override
    public AppRequestOptions a(m<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @Override
    public AppRequestOptions a(com.bumptech.glide.r.a_2<?> other) {
        // Accepts options of any subclass while still returning AppRequestOptions for chaining.
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }
}
