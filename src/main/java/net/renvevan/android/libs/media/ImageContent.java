package net.renvevan.android.libs.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;

import net.renvevan.android.libs.Scope;

/**
 * A cursor over the media store's images of both volumes, the internal rows first, then the
 * external ones. It is closed when its scope is destroyed.
 */
public class ImageContent {
  static protected final Uri INTERNAL_URI = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
  static protected final Uri EXTERNAL_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

  private final Cursor m_cursor;
  private final int m_internal_count;

  /** The rows of projection meeting selection (all when null) in both volumes. */
  protected ImageContent(Scope scope, String[] projection, String selection) {
    final ContentResolver r = scope.Context().getContentResolver();
    final Cursor i = r.query(INTERNAL_URI, projection, selection, null, null);
    final Cursor e = r.query(EXTERNAL_URI, projection, selection, null, null);
    m_internal_count = (i == null) ?0 :i.getCount();
    m_cursor = new MergeCursor(new Cursor[] { i, e });
    scope.Register(new Scope.Destructor() {
      @Override public void onDestructor(Context context) { m_cursor.close(); }
    });
  }

  protected boolean CursorFirst() { return m_cursor.moveToFirst(); }
  protected boolean CursorNext() { return m_cursor.moveToNext(); }
  protected int CursorCount() { return m_cursor.getCount(); }
  /** 0 when the current row is from the internal volume, 1 when from the external one. */
  protected int GetGroupIndex() { return (m_cursor.getPosition() < m_internal_count) ?0 :1; }

  /** The column's value in the current row; null when it is null or not in the projection. */
  protected Long ReadLong(String column) {
    final int i = m_cursor.getColumnIndex(column);
    return (i < 0 || m_cursor.isNull(i)) ?null :m_cursor.getLong(i);
  }
  protected String ReadString(String column) {
    final int i = m_cursor.getColumnIndex(column);
    return (i < 0) ?null :m_cursor.getString(i);
  }
  /** The content uri of the current row under base, or null without an _id. */
  protected Uri ReadUri(Uri base) {
    final Long id = ReadLong(MediaStore.Images.Media._ID);
    return (id == null) ?null :ContentUris.withAppendedId(base, id);
  }
}
