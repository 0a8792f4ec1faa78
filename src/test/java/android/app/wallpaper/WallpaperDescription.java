/* Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in a method signature, so on SDK 35
 * WallpaperManager can't load without it; the shadow never calls it there. */
package android.app.wallpaper;

/**
 * Left empty because only its name has to resolve when the class loads.
 */
public final class WallpaperDescription {
}
