package com.mivorio.dev888570.app1063299;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/** What the device and this build's store allow, and opening store links. */
public class DeviceUtils {
    static final String GOOGLE_PLAY = "google";
    static final String AMAZON = "amazon";
    static final String OTHER_STORE = "other";

    /** The store this build is for. */
    static String store = GOOGLE_PLAY;

    /** Amazon's Fire devices have no way to set a wallpaper. */
    public static boolean isWallpaperUnsupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAmazonStore() {
        return AMAZON.equals(store);
    }

    public static boolean isOtherStore() {
        return OTHER_STORE.equals(store);
    }

    /** Turns a Play sub-link into Amazon's form: "details?id=pkg" gives "android?p=pkg"; any other gives "". */
    public static String toAmazonLink(String subLink) {
        String details = "details?id=";
        if (subLink.startsWith(details)) {
            return "android?p=" + subLink.substring(details.length());
        }
        return "";
    }

    /** The market link of another store's app, or null when no installed app takes it. */
    public static String getOtherStoreLink(Context context, String subLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + subLink));
        return intent.resolveActivity(context.getPackageManager()) != null ? intent.getDataString() : null;
    }

    /** Views uri, or fallbackUri when no activity takes uri. */
    public static void openLink(Context context, String uri, String fallbackUri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)));
        }
    }
}
