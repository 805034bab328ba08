/*
 * Glide module that changes only decoding: Glide is told to prefer ARGB_8888 bitmaps for full
 * colour and alpha, and no extra components are registered.
 */
package com.mivorio.dev888570.app1063299;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
