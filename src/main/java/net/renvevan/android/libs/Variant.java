package net.renvevan.android.libs;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Read and write views over key/value data: intent extras, a saved Bundle, stored records and
 * cursor rows.
 */
final public class Variant {
  private Variant() {}

  public interface Interface {
    android.net.Uri Uri(String key);
    java.lang.String String(String key);
    java.lang.Boolean Boolean(String key);
    java.lang.String Get(String key, String default_value);
    long Get(String key, long default_value);
    int Get(String key, int default_value);
    PutInterface PutInterface();
  }
  public interface PutInterface {
    PutInterface Put(String key, String value);
    PutInterface Put(String key, boolean value);
    PutInterface Put(String key, long value);
    PutInterface Put(String key, int value);
    void Finish();
  }

  /**
   * Values kept in a Bundle. Numbers and texts are converted on read, so a value stored as a long
   * reads as an int and the other way round. Finish() does nothing here; subclasses that write
   * somewhere else override it.
   */
  public static class BundleInterface implements Interface, PutInterface {
    protected final Bundle m_bundle;
    public BundleInterface(Bundle bundle) { m_bundle = bundle; }

    @SuppressWarnings("deprecation")
    protected Object Value(String key) { return m_bundle.get(key); }

    @Override public android.net.Uri Uri(String key) {
      final Object v = Value(key);
      if (v == null || v instanceof android.net.Uri) return (android.net.Uri)v;
      return android.net.Uri.parse(v.toString());
    }
    @Override public java.lang.String String(String key) {
      final Object v = Value(key);
      return (v == null) ?null :v.toString();
    }
    @Override public java.lang.Boolean Boolean(String key) {
      final Object v = Value(key);
      if (v == null || v instanceof java.lang.Boolean) return (java.lang.Boolean)v;
      if (v instanceof Number) return ((Number)v).longValue() != 0;
      return java.lang.Boolean.valueOf(v.toString());
    }
    @Override public java.lang.String Get(String key, String default_value) {
      final java.lang.String s = String(key);
      return (s == null) ?default_value :s;
    }
    @Override public long Get(String key, long default_value) {
      final Object v = Value(key);
      if (v instanceof Number) return ((Number)v).longValue();
      try {
        return (v == null) ?default_value :Long.parseLong(v.toString());
      } catch (NumberFormatException e) {
        return default_value;
      }
    }
    @Override public int Get(String key, int default_value) {
      return (int)Get(key, (long)default_value);
    }
    @Override public PutInterface PutInterface() { return this; }

    @Override public PutInterface Put(String key, String value) {
      m_bundle.putString(key, value);
      return this;
    }
    @Override public PutInterface Put(String key, boolean value) {
      m_bundle.putBoolean(key, value);
      return this;
    }
    @Override public PutInterface Put(String key, long value) {
      m_bundle.putLong(key, value);
      return this;
    }
    @Override public PutInterface Put(String key, int value) {
      m_bundle.putInt(key, value);
      return this;
    }
    @Override public void Finish() {}
  }

  public static final class Array {
    private Array() {}
    /**
     * A list of records with a current position.
     */
    public interface Interface {
      int Size();
      boolean MoveFirst();
      boolean MoveNext();
      boolean MoveIndex(int index);
      /** The record at the current position; the argument is an offset from it. */
      Variant.Interface Variant(int offset);
    }
    /**
     * The rows of a cursor. A row is read into a Bundle under its column names, with each value
     * in the cursor's type for it.
     */
    public static class CursorInterface implements Interface {
      private final Cursor m_cursor;
      public CursorInterface(Cursor cursor) { m_cursor = cursor; }
      @Override public int Size() { return m_cursor.getCount(); }
      @Override public boolean MoveFirst() { return m_cursor.moveToFirst(); }
      @Override public boolean MoveNext() { return m_cursor.moveToNext(); }
      @Override public boolean MoveIndex(int index) { return m_cursor.moveToPosition(index); }
      @Override public Variant.Interface Variant(int offset) {
        final int p = m_cursor.getPosition();
        if (!m_cursor.moveToPosition(p + offset)) {
          m_cursor.moveToPosition(p);
          return null;
        }
        final Bundle b = new Bundle();
        for (int i = 0; i != m_cursor.getColumnCount(); i++) {
          final String n = m_cursor.getColumnName(i);
          switch (m_cursor.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER: b.putLong(n, m_cursor.getLong(i)); break;
            case Cursor.FIELD_TYPE_FLOAT: b.putDouble(n, m_cursor.getDouble(i)); break;
            case Cursor.FIELD_TYPE_STRING: b.putString(n, m_cursor.getString(i)); break;
            case Cursor.FIELD_TYPE_BLOB: b.putByteArray(n, m_cursor.getBlob(i)); break;
            default: break;
          }
        }
        m_cursor.moveToPosition(p);
        return Row(b);
      }
      /** Wraps one row; a store whose rows can be written back returns its own record type. */
      protected Variant.Interface Row(Bundle row) { return new BundleInterface(row); }
    }
  }
}
