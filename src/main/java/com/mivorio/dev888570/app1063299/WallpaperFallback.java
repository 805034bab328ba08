package com.mivorio.dev888570.app1063299;

import android.app.Activity;
import android.content.Intent;

/**
 * What a gallery does when no app takes its "set as" chooser: when this build enables it, the
 * system's wallpaper picker opens; otherwise the gallery sets the photo itself.
 */
final class WallpaperFallback {
    /** Whether this build opens the wallpaper picker; this build does not. */
    static boolean pickerEnabled = false;

    /** Whether to take the "set as" chooser route even below API 9: only when the picker can follow it. */
    static boolean useAttachIntent() {
        return isAvailable();
    }

    static boolean isAvailable() {
        return pickerEnabled;
    }

    static void start(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
