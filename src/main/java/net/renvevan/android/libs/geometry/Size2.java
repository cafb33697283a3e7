package net.renvevan.android.libs.geometry;

import android.graphics.Rect;

/**
 * An immutable width and height, with the arithmetic of fitting one size into another.
 */
final public class Size2 {
  final public int width, height;

  public Size2(int w, int h) {
    width = w;
    height = h;
  }
  /** A square. */
  public Size2(int side) { this(side, side); }

  public float width_aspect() { return (float)width / height; }
  public float height_aspect() { return (float)height / width; }
  public boolean width_over(int w) { return width > w; }
  public boolean height_over(int h) { return height > h; }

  /** Each side at least n. */
  public Size2 minimum_long(int n) { return new Size2(Math.max(width, n), Math.max(height, n)); }
  public Size2 swap_axis() { return new Size2(height, width); }
  /** The smaller of each side. */
  public Size2 intersect_size(Size2 o) {
    return new Size2(Math.min(width, o.width), Math.min(height, o.height));
  }
  public Size2 scaled_size(float f) { return new Size2(Math.round(width * f), Math.round(height * f)); }
  /** This aspect, scaled to the given height. */
  public Size2 height_fitting_scaled_size(int h) {
    return new Size2(Math.round((float)width * h / height), h);
  }
  public Size2 height_fitting_scaled_size(Size2 o) { return height_fitting_scaled_size(o.height); }
  /** This aspect, scaled to the other size's width. */
  public Size2 width_fitting_scaled_size(Size2 o) {
    return new Size2(o.width, Math.round((float)height * o.width / width));
  }
  /** This aspect, scaled to the largest size that fits inside o. */
  public Size2 inner_scaled_size(Size2 o) {
    return (width_aspect() > o.width_aspect())
      ?width_fitting_scaled_size(o) :height_fitting_scaled_size(o);
  }
  /** The largest size inside this one that has the given width aspect. */
  public Size2 width_aspect_size(float aspect) {
    return (width_aspect() > aspect)
      ?new Size2(Math.round(height * aspect), height)
      :new Size2(width, Math.round(width / aspect));
  }
  /** This size centred inside outer. */
  public Rect center_rect(Size2 outer) {
    final int l = (outer.width - width) / 2, t = (outer.height - height) / 2;
    return new Rect(l, t, l + width, t + height);
  }

  @Override public boolean equals(Object o) {
    return (o instanceof Size2) && ((Size2)o).width == width && ((Size2)o).height == height;
  }
  @Override public int hashCode() { return width * 31 + height; }
}
