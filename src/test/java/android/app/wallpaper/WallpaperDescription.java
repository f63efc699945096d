package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's WallpaperManager shadow keeps fields of this SDK 36 type,
 * which the SDK 35 android-all jar lacks, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription {
}
