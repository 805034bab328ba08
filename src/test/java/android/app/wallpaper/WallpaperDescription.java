package android.app.wallpaper;

/**
 * Test stand-in for an API 36 class that Robolectric 4.18.1's wallpaper shadow names in its
 * methods: the SDK 35 jar lacks it, and without it WallpaperManager cannot load under Robolectric.
 */
public final class WallpaperDescription {
}
