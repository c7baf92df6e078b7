/*
 * Stands in for Android 16's android.app.wallpaper.WallpaperDescription, which android-all 15
 * (SDK 35) lacks: Robolectric 4.18.1's ShadowWallpaperManager names it in method signatures, so
 * without it the shadow cannot be loaded and any WallpaperManager call fails with
 * NoClassDefFoundError. Test/run class path only; nothing calls it on SDK 35.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
