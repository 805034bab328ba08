package com.mivorio.dev888570.app1063299;

import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(GlideBuilder builder) {
        // Prefers ARGB_8888 decoding: 4 bytes per pixel, with full colour and alpha.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
