package net.renvevan.android.libs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A content provider whose data is the Database given by onDatabase(), with clients that reach
 * it through ContentResolver, access to ordinary providers (the media store) and Uri helpers.
 */
public abstract class ContentModule extends ContentProvider {
  private Database m_database;

  /** Gives the provider its database; called once, from onCreate, with init true. */
  protected abstract Database onDatabase(boolean init);

  /**
   * The rows of a cursor, read at once through reader; the cursor is then closed, so a result
   * holds nothing open however long it is kept.
   */
  private static final class Rows implements Variant.Array.Interface {
    private final List<Variant.Interface> m_rows = new ArrayList<Variant.Interface>();
    private int m_index = -1;
    Rows(Cursor c, Variant.Array.Interface reader) {
      try {
        if (reader.MoveFirst()) do m_rows.add(reader.Variant(0)); while (reader.MoveNext());
      } finally {
        c.close();
      }
    }
    @Override public int Size() { return m_rows.size(); }
    @Override public boolean MoveFirst() { return MoveIndex(0); }
    @Override public boolean MoveNext() { return MoveIndex(m_index + 1); }
    @Override public boolean MoveIndex(int index) {
      m_index = Math.max(-1, Math.min(index, m_rows.size()));
      return index >= 0 && index < m_rows.size();
    }
    @Override public Variant.Interface Variant(int offset) {
      final int i = m_index + offset;
      return (i < 0 || i >= m_rows.size()) ?null :m_rows.get(i);
    }
  }

  /**
   * The store behind a ContentModule. Each provider call is handed on to it.
   */
  public abstract static class Database {
    abstract Cursor Query(Uri uri, String[] projection, String[] args, String order);
    abstract Uri Insert(Uri uri, ContentValues values);
    abstract int Update(Uri uri, ContentValues values);
    abstract int Delete(Uri uri);
  }

  /**
   * Records of named fields in one SQLite table ("variant" in the file name.db), whose columns
   * are added as keys appear. Its provider serves these uris:
   * query of base/key (records having key; args {value} keep those with key=value; order "ASC"
   * or "DESC" sorts by key's value, else by _id), insert of base/key with {key: value} (finds
   * or creates that record, returns base/_id), update and delete of base/_id.
   */
  public static class VariantDatabase extends Database {
    static final String TABLE = "variant", ID = "_id";
    private final ContentModule m_module;
    private final String m_name;
    private SQLiteDatabase m_db;

    public VariantDatabase(ContentModule module, String name) {
      m_module = module;
      m_name = name;
    }

    /** Opened on first use; the table starts with the _id column only. */
    private synchronized SQLiteDatabase m_db() {
      if (m_db == null) {
        m_db = m_module.getContext().openOrCreateDatabase(
          m_name + ".db", Context.MODE_PRIVATE, null);
        m_db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
          + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
      }
      return m_db;
    }
    static String Quote(String identifier) {
      return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
    private List<String> m_columns() {
      final List<String> l = new ArrayList<String>();
      final Cursor c = m_db().rawQuery("PRAGMA table_info(" + TABLE + ")", null);
      try {
        while (c.moveToNext()) l.add(c.getString(c.getColumnIndexOrThrow("name")));
      } finally {
        c.close();
      }
      return l;
    }
    /** Adds a column (without a type, so each value keeps its own) for every new key. */
    private void m_add_columns(ContentValues values) {
      final List<String> l = m_columns();
      for (String k : values.keySet()) {
        if (!l.contains(k)) m_db().execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + Quote(k));
      }
    }
    /** The values (texts, booleans, numbers as long) under quoted column names. */
    private static ContentValues m_quoted(ContentValues values) {
      final ContentValues v = new ContentValues();
      for (String k : values.keySet()) {
        final Object o = values.get(k);
        if (o instanceof Boolean) v.put(Quote(k), (Boolean)o);
        else if (o instanceof Number) v.put(Quote(k), ((Number)o).longValue());
        else v.put(Quote(k), (o == null) ?null :o.toString());
      }
      return v;
    }
    private static long m_id(Uri uri) {
      try {
        return Long.parseLong(uri.getLastPathSegment());
      } catch (NumberFormatException e) {
        return -1;
      }
    }

    @Override synchronized Cursor Query(Uri uri, String[] projection, String[] args,
        String order) {
      final String key = uri.getLastPathSegment();
      final List<String> all = m_columns();
      if (key == null || !all.contains(key)) return new MatrixCursor(new String[] { ID });
      // The columns are named, not "*": a cached statement would keep the columns it had.
      String cols = ID;
      for (String p : (projection == null) ?all :Arrays.asList(projection)) {
        if (!ID.equals(p)) cols += "," + Quote(p);
      }
      String sql = "SELECT " + cols + " FROM " + TABLE + " WHERE " + Quote(key) + " IS NOT NULL";
      if (args != null && args.length != 0) sql += " AND " + Quote(key) + "=?";
      if (order == null) sql += " ORDER BY " + ID;
      else sql += " ORDER BY " + Quote(key) + ("DESC".equalsIgnoreCase(order) ?" DESC" :" ASC");
      return m_db().rawQuery(sql,
        (args != null && args.length != 0) ?new String[] { args[0] } :null);
    }
    @Override synchronized Uri Insert(Uri uri, ContentValues values) {
      final String key = uri.getLastPathSegment();
      final String value = values.getAsString(key);
      if (key == null || value == null) return null;
      final Uri base = m_base(uri);
      final Cursor c = Query(uri, new String[0], new String[] { value }, null);
      try {
        if (c.moveToFirst()) return ContentUris.withAppendedId(base, c.getLong(0));
      } finally {
        c.close();
      }
      m_add_columns(values);
      final long id = m_db().insert(TABLE, null, m_quoted(values));
      return (id < 0) ?null :ContentUris.withAppendedId(base, id);
    }
    @Override synchronized int Update(Uri uri, ContentValues values) {
      values.remove(ID);
      if (values.size() == 0) return 0;
      m_add_columns(values);
      return m_db().update(TABLE, m_quoted(values), ID + "=?",
        new String[] { Long.toString(m_id(uri)) });
    }
    @Override synchronized int Delete(Uri uri) {
      return m_db().delete(TABLE, ID + "=?", new String[] { Long.toString(m_id(uri)) });
    }
    private static Uri m_base(Uri uri) {
      return new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority()).build();
    }

    /**
     * A client of the VariantDatabase named name, reached through ContentResolver at the
     * authority package name + "." + name.
     */
    public static class Connection {
      private final Context m_context;
      private final Uri m_uri;

      protected Connection(Context context, String name) {
        m_context = context;
        m_uri = Uri.parse("content://" + context.getPackageName() + "." + name);
      }

      /** A record read from the store; Finish() writes the fields put since it was read. */
      private final class Record extends Variant.BundleInterface {
        private final ContentValues m_put = new ContentValues();
        Record(Bundle b) { super(b); }
        @Override public Variant.PutInterface Put(String key, String value) {
          m_put.put(key, value);
          return super.Put(key, value);
        }
        @Override public Variant.PutInterface Put(String key, boolean value) {
          m_put.put(key, value);
          return super.Put(key, value);
        }
        @Override public Variant.PutInterface Put(String key, long value) {
          m_put.put(key, value);
          return super.Put(key, value);
        }
        @Override public Variant.PutInterface Put(String key, int value) {
          m_put.put(key, value);
          return super.Put(key, value);
        }
        @Override public void Finish() {
          if (m_put.size() == 0) return;
          m_context.getContentResolver().update(
            ContentUris.withAppendedId(m_uri, Get(ID, 0L)), m_put, null, null);
          m_put.clear();
        }
      }
      private Variant.Array.Interface m_array(Cursor c) {
        return (c == null) ?null :new Rows(c, new Variant.Array.CursorInterface(c) {
          @Override protected Variant.Interface Row(Bundle row) { return new Record(row); }
        });
      }
      private Cursor m_query(String key, String[] fields, String value, String order) {
        return m_context.getContentResolver().query(Uri.withAppendedPath(m_uri, key), fields,
          null, (value == null) ?null :new String[] { value }, order);
      }

      /** The record with key=value, made with that one field if there is none; null on failure. */
      public Variant.Interface NewInterface(String key, String value) {
        final ContentValues v = new ContentValues();
        v.put(key, value);
        if (m_context.getContentResolver().insert(Uri.withAppendedPath(m_uri, key), v) == null) {
          return null;
        }
        return ThisInterface(key, value);
      }
      /** All records having key, in the order they were made. */
      public Variant.Array.Interface NewInterface(String key) {
        return NewInterface(key, null, null);
      }
      /**
       * The records having key (with key=value unless value is null), read with the given fields
       * (all when null), in the order they were made.
       */
      public Variant.Array.Interface NewInterface(String key, String value, String[] fields) {
        return m_array(m_query(key, fields, value, null));
      }
      /** As NewInterface(key, value, fields), sorted by key's value. */
      public Variant.Array.Interface NewInterface(String key, String value, String[] fields,
          boolean ascending) {
        return m_array(m_query(key, fields, value, ascending ?"ASC" :"DESC"));
      }
      /** The record with key=value, or null; none is created. */
      public Variant.Interface ThisInterface(String key, String value) {
        final Variant.Array.Interface a = m_array(m_query(key, null, value, null));
        return (a != null && a.MoveFirst()) ?a.Variant(0) :null;
      }
      /** Deletes the record (one read from this store); null does nothing. */
      public void DeleteInterface(Variant.Interface record) {
        if (record == null) return;
        m_context.getContentResolver().delete(
          ContentUris.withAppendedId(m_uri, record.Get(ID, 0L)), null, null);
      }
    }
  }

  /**
   * Access to a table of an ordinary provider (such as the media store) through ContentResolver.
   */
  final static public class ConventionalDatabase {
    private ConventionalDatabase() {}

    /** A selection with its arguments. */
    final static public class Condition {
      final String m_where;
      final String[] m_args;
      public Condition(String where, String[] args) {
        m_where = where;
        m_args = args;
      }
      public Condition(String where) { this(where, null); }
    }

    public interface Interface {
      /**
       * The rows of projection meeting condition (all when null) in order (the provider's when
       * null), or null when the provider gives none. The result replaces reuse, the earlier one.
       */
      Variant.Array.Interface NewInterface(Variant.Array.Interface reuse, String order,
        String[] projection, Condition condition);
    }

    /** The provider table at uri, reached through the scope's context. */
    public static class Connection implements Interface {
      private final Scope m_scope;
      private final Uri m_uri;
      public Connection(Scope scope, Uri uri) {
        m_scope = scope;
        m_uri = uri;
      }
      @Override public Variant.Array.Interface NewInterface(Variant.Array.Interface reuse,
          String order, String[] projection, Condition condition) {
        final Cursor c = m_scope.Context().getContentResolver().query(m_uri, projection,
          (condition == null) ?null :condition.m_where,
          (condition == null) ?null :condition.m_args, order);
        return (c == null) ?null :new Rows(c, new Variant.Array.CursorInterface(c));
      }
    }
  }

  // ---- provider ------------------------------------------------------
  @Override public boolean onCreate() {
    m_database = onDatabase(true);
    return true;
  }
  @Override public Cursor query(Uri uri, String[] projection, String selection,
      String[] selection_args, String sort_order) {
    return m_database.Query(uri, projection, selection_args, sort_order);
  }
  @Override public Uri insert(Uri uri, ContentValues values) {
    return m_database.Insert(uri, values);
  }
  @Override public int update(Uri uri, ContentValues values, String selection,
      String[] selection_args) {
    return m_database.Update(uri, values);
  }
  @Override public int delete(Uri uri, String selection, String[] selection_args) {
    return m_database.Delete(uri);
  }
  @Override public String getType(Uri uri) { return null; }

  // ---- uri helpers ---------------------------------------------------
  /** The file path (the _data column) of a media content uri, or null. */
  static public String UriMediaFileNameString(Context context, Uri uri) {
    final Cursor c;
    try {
      c = context.getContentResolver().query(
        uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
    } catch (RuntimeException e) {
      return null;
    }
    if (c == null) return null;
    try {
      return c.moveToFirst() ?c.getString(0) :null;
    } finally {
      c.close();
    }
  }
  /**
   * The file of a media content uri as a Uri whose text is its path, or null. A uri without a
   * scheme is a path already and is given back as it is.
   */
  static public Uri UriMediaFileName(Context context, Uri uri) {
    if (uri.getScheme() == null) return uri;
    final String s = UriMediaFileNameString(context, uri);
    return (s == null) ?null :Uri.parse(s);
  }
  /** The text as a Uri; null when it is null or has no scheme. */
  static public Uri UriParse(String text) {
    if (text == null) return null;
    final Uri u = Uri.parse(text);
    return (u.getScheme() == null) ?null :u;
  }
  /** The numeric id ending a content uri; 0 when there is none. */
  static public long UriID(Uri uri) {
    if (uri == null || uri.getLastPathSegment() == null) return 0;
    try {
      return Long.parseLong(uri.getLastPathSegment());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
  /** The uri base/id. */
  static protected Uri UriID(Uri base, int id) {
    return ContentUris.withAppendedId(base, id);
  }
  /** The uri without its ending id; the uri itself when it has none, null for null. */
  static public Uri UriBase(Uri uri) {
    if (uri == null || UriID(uri) == 0) return uri;
    final List<String> s = uri.getPathSegments();
    final Uri.Builder b = uri.buildUpon().path(null);
    for (int i = 0; i < s.size() - 1; i++) b.appendPath(s.get(i));
    return b.build();
  }
  /** The uri base/id of the media row whose file (_data) is path, or null. */
  static protected Uri UriMediaContent(Context context, Uri base, String path) {
    final Cursor c = context.getContentResolver().query(base,
      new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=?",
      new String[] { path }, null);
    if (c == null) return null;
    try {
      return c.moveToFirst() ?ContentUris.withAppendedId(base, c.getLong(0)) :null;
    } finally {
      c.close();
    }
  }
}
