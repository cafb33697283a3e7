package net.renvevan.android.libs.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import net.renvevan.android.libs.geometry.Size2;

/**
 * Reads the size of a picture without loading it, and loads a picture at about a wanted size
 * through a Filter.
 */
final public class BitmapManager {
  /** A picture's bytes, which can be read more than once. */
  static public abstract class Input {
    /** Opens a new stream on the picture, which the caller closes. */
    abstract public InputStream Open() throws IOException;
    /** Whether the picture can be opened now: false once its file is gone. */
    public boolean Exists() {
      try (InputStream s = Open()) {
        return s != null;
      } catch (IOException e) {
        return false;
      }
    }
  }
  /** The picture of a content or file Uri, opened anew for each read. */
  static public class ContentInput extends Input {
    final private Context m_context;
    final private Uri m_uri;
    public ContentInput(Context context, Uri uri) {
      m_context = context;
      m_uri = uri;
    }
    @Override
    public InputStream Open() throws IOException {
      return m_context.getContentResolver().openInputStream(m_uri);
    }
  }
  /**
   * Turns a bitmap into another one (or itself), leaving the given one as it is. It may throw on
   * failure; FilterBitmap turns that into null.
   */
  static public interface Filter {
    Bitmap Apply(Bitmap bitmap);
  }

  private BitmapManager() {}

  /** The decoded size of the picture, read without loading it; 0 x 0 when it cannot be read. */
  static public Size2 BitmapSize2(Input input) {
    final BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = true;
    m_decode(input, opt);
    return new Size2(Math.max(opt.outWidth, 0), Math.max(opt.outHeight, 0));
  }
  static public Size2 BitmapSize2(Bitmap bitmap) {
    return new Size2(bitmap.getWidth(), bitmap.getHeight());
  }
  /** The picture's size once it is turned upright by its media-store orientation. */
  static public Size2 BitmapSize2withRotation(Context context, Uri uri) {
    final Size2 s = BitmapSize2(new ContentInput(context, uri));
    return (new BitmapFilter.OrientationRotationID(context, uri).Degrees() % 180 == 0)
      ?s :s.swap_axis();
  }
  /**
   * Decodes the picture at about size, then applies the filter (none when null). Returns null
   * when the picture cannot be opened or decoded, or memory runs short.
   * fit: size is a bound the picture is fitted inside with its aspect kept (a square thumbnail);
   * otherwise size is the size wanted for the picture itself.
   * exact: the decoded bitmap is scaled to exactly that size (callers that cut areas from it by
   * size); otherwise the decoder only subsamples by a power of two, keeping at least that size
   * where the picture has it.
   */
  static public Bitmap LoadBitmap(
      Filter filter, Input input, Size2 size, boolean fit, boolean exact) {
    try {
      final Size2 whole = BitmapSize2(input);
      if (whole.width <= 0 || whole.height <= 0) return null;
      final Size2 to = (fit ?whole.inner_scaled_size(size) :size).minimum_long(1);
      int sample = 1;
      while (whole.width / (sample * 2) >= to.width
             && whole.height / (sample * 2) >= to.height) {
        sample *= 2;
      }
      final BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inSampleSize = sample;
      Bitmap b = m_decode(input, opt);
      if (b == null) return null;
      if (exact) b = FilterBitmap(new BitmapFilter.Scale(to), b);
      return (filter == null) ?b :FilterBitmap(filter, b);
    } catch (OutOfMemoryError e) {
      return null;
    }
  }
  /**
   * Applies the filter. The given bitmap is recycled once a new one replaces it. Returns null
   * when bitmap is null or the filter fails (memory runs short, or a bad size or area).
   */
  static public Bitmap FilterBitmap(Filter filter, Bitmap bitmap) {
    if (bitmap == null) return null;
    Bitmap r;
    try {
      r = filter.Apply(bitmap);
    } catch (OutOfMemoryError | RuntimeException e) {
      r = null;
    }
    if (r != bitmap) bitmap.recycle();
    return r;
  }

  // ---- local method start ---------------------------------------
  /** Decodes a new stream of the input with the options; null when it cannot be opened. */
  static private Bitmap m_decode(Input input, BitmapFactory.Options opt) {
    try (InputStream s = input.Open()) {
      return (s == null) ?null :BitmapFactory.decodeStream(s, null, opt);
    } catch (IOException e) {
      return null;
    }
  }
}
