package net.renvevan.android.libs.gui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import net.renvevan.android.libs.geometry.Size2;

/**
 * The BitmapManager filters: each returns a new bitmap, or the given one when it has nothing to
 * change.
 */
final public class BitmapFilter {
  /** Turns the picture upright by the orientation the media store holds for its Uri. */
  final static public class OrientationRotationID implements BitmapManager.Filter {
    final private int m_degrees;
    /** Reads the orientation now; 0 when the Uri has none (not a media-store image). */
    public OrientationRotationID(Context context, Uri uri) {
      int d = 0;
      try (Cursor c = context.getContentResolver().query(uri,
             new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null)) {
        if (c != null && c.moveToFirst()) d = c.getInt(0);
      } catch (RuntimeException e) {
        d = 0;
      }
      m_degrees = ((d % 360) + 360) % 360;
    }
    /** The clockwise rotation in degrees, 0 to 359. */
    public int Degrees() { return m_degrees; }
    @Override
    public Bitmap Apply(Bitmap bitmap) {
      if (m_degrees == 0) return bitmap;
      final Matrix m = new Matrix();
      m.postRotate(m_degrees);
      return Bitmap.createBitmap(
        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
  }
  /** Scales the picture to the size. */
  final static public class Scale implements BitmapManager.Filter {
    final private Size2 m_size;
    public Scale(Size2 size) { m_size = size; }
    @Override
    public Bitmap Apply(Bitmap bitmap) {
      if (bitmap.getWidth() == m_size.width && bitmap.getHeight() == m_size.height) return bitmap;
      return Bitmap.createScaledBitmap(bitmap, m_size.width, m_size.height, true);
    }
  }
  /** Cuts the rectangle out of the picture. */
  final static public class ClippingRect implements BitmapManager.Filter {
    final private Rect m_rect;
    public ClippingRect(Rect rect) { m_rect = new Rect(rect); }
    @Override
    public Bitmap Apply(Bitmap bitmap) {
      return Bitmap.createBitmap(
        bitmap, m_rect.left, m_rect.top, m_rect.width(), m_rect.height());
    }
  }
  /** Applies the filters in order; null as soon as one fails. */
  final static public class Array implements BitmapManager.Filter {
    final private BitmapManager.Filter[] m_filters;
    public Array(BitmapManager.Filter... filters) { m_filters = filters; }
    @Override
    public Bitmap Apply(Bitmap bitmap) {
      Bitmap b = bitmap;
      for (BitmapManager.Filter f : m_filters) {
        // The given bitmap stays the caller's; the ones made between the steps are recycled.
        final Bitmap n = f.Apply(b);
        if (b != bitmap && n != b) b.recycle();
        if (n == null) return null;
        b = n;
      }
      return b;
    }
  }

  private BitmapFilter() {}
}
