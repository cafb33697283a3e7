/*
 * Turns an image at a content Uri into a wallpaper bitmap and hands it to WallpaperManager. The
 * constructor records the display size and the image size. Adjust checks that the file exists,
 * then runs one sizing routine chosen by mType. That routine fills three sizes: mWallpaperSize
 * (the whole canvas), mBitmapFromSize (the source region) and mWallpaperToSize (the destination
 * region). mCreateWallpaperBitmap reads and may narrow these three sizes, loads the image,
 * shrinking it on failure, then clips, scales and centres it on a black canvas. Adjust returns
 * null on success, otherwise an Error.
 */
package net.renvevan.android.flickwallnet;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;

import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.geometry.Size2;
import net.renvevan.android.libs.gui.BitmapFilter;
import net.renvevan.android.libs.gui.BitmapManager;

final public class WallpaperSetter {
  /**
   * Result of Adjust when it does not succeed: either one of the Type values, or a caught
   * throwable that is stored with type EXCEPTIONS.
   */
  final static public class Error {
    static public enum Type {
      CANCELED, NO_FILE, FAIL_TO_LOAD, EXCEPTIONS,
    }
    final public Type type;
    final public  Throwable exception;
    public Error(Type e) {
      type = e;
      exception = null;
    }
    public Error(Throwable e)   {
      type = Type.EXCEPTIONS;
      exception = e;
    }
    @Override
    public String toString() {
      // Prefers the wrapped throwable's text, so an EXCEPTIONS error reports its cause rather than
      // the enum name.
      return (exception == null) ?type.toString() :exception.toString();
    }
  }
  static public final class LoadBitmapException extends Throwable {
    static public final long serialVersionUID = 0L;
    LoadBitmapException() {}
    @Override
    public String toString() {
      return "net.renvevan.android.exception.load_bitmap";
    }
  }
  /**
   * Scaling mode; the switch in Adjust maps each constant to exactly one mSize* routine.
   */
  static public enum Type {
    ORIGINAL_SIZE, NO_BLANK, ALL_IN_SCREEN, AUTOMATIC_SIZE_ADJUSTMENT
  }
  final private WallpaperManager mManager;
  final private MyLog mLog;
  final private Task.Status mStatus;
  final private Type mType;
  /**
   * Canvas size, then destination size inside it, then source region of the image; all three are
   * set by a sizing routine and may be narrowed again in mCreateWallpaperBitmap.
   */
  private Size2 mWallpaperSize;
  private Size2 mWallpaperToSize;
  private Size2 mBitmapFromSize;
  final private Uri mBitmapFileUri;
  final private Size2 mDisplaySize;
  final private Size2 mBitmapSize;

  /**
   * Each call builds a fresh ContentInput over the same Uri; it serves the existence check, the
   * size probe and every load attempt.
   */
  private BitmapManager.Input mBitmapStream() {
    return new BitmapManager.ContentInput(mStatus.Context(), mBitmapFileUri);
  }
  /**
   * Canvas width is the wider of image and display, and its height is the display height. Example:
   * a 2000-wide image on a 1080x1920 display gives a 2000x1920 canvas. Source and destination are
   * the same size, so the image is not scaled.
   */
  private void mSizeOriginal() {
    mWallpaperSize = new Size2(
      Math.max(mBitmapSize.width, mDisplaySize.width), mDisplaySize.height);
    mWallpaperToSize = mBitmapSize.intersect_size(mWallpaperSize);
    mBitmapFromSize = mWallpaperToSize;
  }
  private void mSizeNoBlank() {
    // Compares the two aspects to decide which axis the image is fitted on, then clamps the canvas
    // height to the display height.
    if (mDisplaySize.width_aspect() < mBitmapSize.width_aspect()) {
      mWallpaperSize = mBitmapSize.height_fitting_scaled_size(
        mDisplaySize).minimum_long(1);
    } else {
      mWallpaperSize = mBitmapSize.width_fitting_scaled_size(
        mDisplaySize).minimum_long(1);
    }
    if (mWallpaperSize.height_over(mDisplaySize.height)) {
      mWallpaperSize = new Size2(mWallpaperSize.width, mDisplaySize.height);
    }
    mWallpaperToSize = mWallpaperSize;
    // Source region is the canvas size scaled inside the image, so only that part of the image is
    // clipped and drawn with no blank border.
    mBitmapFromSize =
      mWallpaperSize.inner_scaled_size(mBitmapSize).minimum_long(1);
  }
  /**
   * Canvas is exactly the display; the whole image is the source and is scaled to fit inside it,
   * so borders may remain.
   */
  private void mSizeAllInScreen() {
    mWallpaperSize = mDisplaySize;
    mBitmapFromSize = mBitmapSize;
    mWallpaperToSize = mBitmapSize.inner_scaled_size(
      mWallpaperSize).minimum_long(1);
  }
  /**
   * Scales down to the display height only when the image is taller; otherwise canvas, source and
   * destination all equal the image size.
   */
  private void mSizeAutomaticAdjustment() {
    if (mBitmapSize.height > mDisplaySize.height) {
      mWallpaperSize = mBitmapSize.height_fitting_scaled_size(
        mDisplaySize.height).minimum_long(1);
    } else {
      mWallpaperSize = mBitmapSize;
    }
    mBitmapFromSize = mBitmapSize;
    mWallpaperToSize = mWallpaperSize;
  }
    
  private android.graphics.Bitmap mCreateWallpaperBitmap() {
    android.graphics.Bitmap bitmap = null;
    android.graphics.Bitmap source_bitmap = null;
    try {
      // Caps canvas width at the larger of the manager's desired minimum width and five display
      // widths. Example: a display 1080 wide with a desired minimum of 2160 gives a cap of 5400.
      final int min_area = Math.max(
        mManager.getDesiredMinimumWidth(), mDisplaySize.width*5);
      if (mWallpaperSize.width_over(min_area)) {
        mWallpaperSize = new Size2(
          min_area, mWallpaperSize.height).minimum_long(1);
        mWallpaperToSize = mWallpaperToSize.intersect_size(
          mWallpaperSize).minimum_long(1);
        // After the cap narrows the destination, the source is reshaped to the destination's
        // aspect so the later clip and scale keep proportions.
        if (mBitmapFromSize.width_aspect() != mWallpaperToSize.width_aspect()) {
          mBitmapFromSize = mBitmapFromSize.width_aspect_size(
            mWallpaperToSize.width_aspect()).minimum_long(1);
        }
      }
      // try to load the bitmap from stream, shrinking on failure
      final Size2 bitmap_size = BitmapManager.BitmapSize2(mBitmapStream());
      final BitmapManager.Filter bmf =
        new BitmapFilter.OrientationRotationID(
          mStatus.Context(), mBitmapFileUri);
      // Retries in steps of 0.1 below full scale until a load returns non-null. The source region
      // is scaled by the same factor so it stays in the loaded bitmap's coordinates. If every
      // attempt fails, source_bitmap stays null.
      for (float scl = 1.0f; scl >= 0.1f; scl -= 0.1f) {
        source_bitmap = BitmapManager.LoadBitmap(
          bmf, mBitmapStream(),
          bitmap_size.scaled_size(scl).minimum_long(1), false, true);
        if (source_bitmap != null) {
          mBitmapFromSize = mBitmapFromSize.scaled_size(scl).minimum_long(1);
          break;
        }
      }
      mLog.Log("actual bitmap size : "
        + mBitmapSize.width + " , " + mBitmapSize.height);
      mLog.Log("actual bitmap from size : "
        + mBitmapFromSize.width + " , " + mBitmapFromSize.height);
      mLog.Log("actual wallpaper to size : "
        + mWallpaperToSize.width + " , " + mWallpaperToSize.height);
      mLog.Log("actual wallpaper size : "
        + mWallpaperSize.width + " , " + mWallpaperSize.height);
      mLog.Log("try to adjust source bitmap");
      // Only a source region equal to the full image skips clipping. After a shrunken load,
      // mBitmapFromSize is scaled and no longer equal, so the clip-then-scale path runs.
      if (mBitmapSize.equals(mBitmapFromSize)) {
        source_bitmap = BitmapManager.FilterBitmap(
          new BitmapFilter.Scale(mWallpaperToSize), source_bitmap);
      } else {
        source_bitmap = BitmapManager.FilterBitmap(
          new BitmapFilter.Array(
            new BitmapFilter.ClippingRect(
              mBitmapFromSize.center_rect(
                BitmapManager.BitmapSize2(source_bitmap))),
            new BitmapFilter.Scale(mWallpaperToSize)),
          source_bitmap);
      }
      // Only logged; drawing still goes ahead below.
      if (source_bitmap == null) {
        mLog.Log("!! fail to adjust source bitmap by lack of memory !!");
      }
      // Destination rectangle centred in the canvas; its left and top give the draw position.
      final Rect rect = mWallpaperToSize.center_rect(mWallpaperSize);
      mLog.Log("try to create destination bitmap");
      bitmap = android.graphics.Bitmap.createBitmap(
        mWallpaperSize.width, mWallpaperSize.height,
        android.graphics.Bitmap.Config.ARGB_8888);
      final android.graphics.Canvas canvas =
        new android.graphics.Canvas(bitmap);
      // Black fills every part of the canvas the destination does not cover.
      canvas.drawColor(Color.BLACK);
      mLog.Log("try to copy bitmap to wallpaper point : "
        + rect.left + " , " + rect.top);
      canvas.drawBitmap(source_bitmap, rect.left, rect.top, null);
    } catch (Throwable e) {
      mLog.Log("bitmap creation exception : " + e.toString());
      bitmap = null;
    }
    return bitmap;
  }

  WallpaperSetter(MyLog l, Task.Status s, Uri bitmap_uri, Type scale_type) {
    mManager = WallpaperManager.getInstance(s.Context());
    mLog = l;
    mStatus = s;
    mType = scale_type;
    mBitmapFileUri = bitmap_uri;
    final Context context = mStatus.Context();
    final Display display = Config.SystemDisplay(context);
    final Size2 dsp_s = new Size2(display.getWidth(), display.getHeight());
    // Swaps the axes when height_aspect() is below 1, so the stored display size has one
    // orientation whichever way the display reports it.
    mDisplaySize =  (dsp_s.height_aspect() < 1.0f) ?dsp_s.swap_axis() :dsp_s;
    mBitmapSize = BitmapManager.BitmapSize2withRotation(
      mStatus.Context(), mBitmapFileUri);
  }
  /**
   * Must be called once per instance. The sizing routine has to run before mCreateWallpaperBitmap,
   * which reads and overwrites the size fields.
   */
  Error Adjust() {
    Error result = null;
    try {
      mLog.Log("--- bitmap change start ---");
      mLog.Log("wallpaper Uri : " + mBitmapFileUri.toString());
      mLog.Log("scaled type : " + mType.toString());
      mLog.Log("display size : "
        + mDisplaySize.width + " , " + mDisplaySize.height);
      mLog.Log("bitmap size : "
        + mBitmapSize.width + " , " + mBitmapSize.height);
      if (!mBitmapStream().Exists()) {
        mLog.Log("!!! bitmap file is not found !!!");
        result = new Error(Error.Type.NO_FILE);
      } else {
        switch (mType) {
          case ORIGINAL_SIZE:
            mSizeOriginal();
            break;
          case NO_BLANK:
            mSizeNoBlank();
            break;
          case ALL_IN_SCREEN:
            mSizeAllInScreen();
            break;
          case AUTOMATIC_SIZE_ADJUSTMENT:
            mSizeAutomaticAdjustment();
            break;
        }
        mLog.Log("wallpaper size : "
          + mWallpaperSize.width + " , " + mWallpaperSize.height);
        mLog.Log("source bitmap area : "
          + mBitmapFromSize.width + " , " + mBitmapFromSize.height);
        mLog.Log("destination wallpaper area : "
          + mWallpaperToSize.width + " , " + mWallpaperToSize.height);
        mLog.Log("try to create bitmap");
        final android.graphics.Bitmap bmp = mCreateWallpaperBitmap();
        if (bmp == null) {
          mLog.Log("fail to load bitmap (may be lack of memory)");
          result = new Error(Error.Type.FAIL_TO_LOAD);
        } else {
          mLog.Log("wallpaper bitmap size : "
            + bmp.getWidth() + " , " + bmp.getHeight());
          // Cancellation is checked after the costly bitmap build but before the wallpaper is
          // replaced.
          if (!mStatus.Continue()) {
            result = new Error(Error.Type.CANCELED);
          } else {
            mLog.Log("process calls system function to set wallpaper");
            mManager.setBitmap(bmp);
            // Suggests the final canvas size, taken after any width cap from
            // mCreateWallpaperBitmap.
            mManager.suggestDesiredDimensions(
              mWallpaperSize.width, mWallpaperSize.height);
            bmp.recycle();
            mLog.Log("process is finished correctly");
          }
        }
      }
    } catch (Throwable e) {
      // Any throwable from the steps above, including from setBitmap, is wrapped as an EXCEPTIONS
      // error.
      result = new Error(e);
    }
    return result;
  }
}
