package android.app.wallpaper;

/**
 * Stand-in for an Android 16 (SDK 36) class that is not in the SDK 35 runtime. Robolectric 4.18.1's
 * WallpaperManager shadow names it in a method signature, so WallpaperManager cannot load on SDK 35
 * unless the class exists. Nothing calls it; it only lets the shadow load.
 */
public final class WallpaperDescription {
}
