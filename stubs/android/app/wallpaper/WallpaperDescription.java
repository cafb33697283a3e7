/*
 * Stand-in for android.app.wallpaper.WallpaperDescription, a class of Android 16 that Robolectric
 * 4.18.1's WallpaperManager shadow refers to but the SDK 35 jar lacks. It is empty: only its
 * presence on the test class path is needed.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
