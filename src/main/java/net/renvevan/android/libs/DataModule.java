package net.renvevan.android.libs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A content provider over one SQLite database. Each query, insert, update and delete keeps its
 * arguments while the subclass's onQuery/onInsert/onUpdate/onDelete runs, and the Table objects
 * of the database run that call on their table. Calls are served one at a time.
 */
public abstract class DataModule extends ContentProvider {
  /** The key column of every table. */
  static final String ID = "_id";

  private Database m_database;
  private Scope m_scope;
  // the arguments of the call being served
  private String[] m_projection;
  private String m_selection;
  private String[] m_args;
  private String m_sort;
  private ContentValues m_values;

  /**
   * Gives the database: called with null the first time, then with the current one, and what it
   * returns is used.
   */
  protected abstract Database onDatabase(Database previous);
  protected abstract Cursor onQuery(Uri uri);
  /** The new row id, or 0 (or less) when the row is refused. */
  protected abstract long onInsert(Uri uri);
  protected abstract int onUpdate(Uri uri);
  protected abstract int onDelete(Uri uri);

  protected synchronized Database Database() {
    m_database = onDatabase(m_database);
    return m_database;
  }
  /** The values of the insert or update being served, otherwise null. */
  protected ContentValues DatabaseContents() { return m_values; }
  protected synchronized Scope Scope() {
    if (m_scope == null) m_scope = new Scope(getContext());
    return m_scope;
  }

  // ---- content provider -----------------------------------------
  @Override
  public boolean onCreate() { return true; }
  @Override
  public String getType(Uri uri) { return null; }

  @Override
  synchronized public Cursor query(Uri uri, String[] projection, String selection,
                                   String[] args, String sort) {
    m_call(projection, selection, args, sort, null);
    return onQuery(uri);
  }
  /** The row's uri (the given uri with the row id appended), or null when it is refused. */
  @Override
  synchronized public Uri insert(Uri uri, ContentValues values) {
    m_call(null, null, null, null, values);
    final long id = onInsert(uri);
    return (id > 0) ?ContentUris.withAppendedId(uri, id) :null;
  }
  @Override
  synchronized public int update(Uri uri, ContentValues values, String selection, String[] args) {
    m_call(null, selection, args, null, values);
    return onUpdate(uri);
  }
  @Override
  synchronized public int delete(Uri uri, String selection, String[] args) {
    m_call(null, selection, args, null, null);
    return onDelete(uri);
  }

  private void m_call(String[] projection, String selection, String[] args, String sort,
                      ContentValues values) {
    m_projection = projection;
    m_selection = selection;
    m_args = args;
    m_sort = sort;
    m_values = values;
  }

  static private String m_quote(String name) { return "\"" + name.replace("\"", "\"\"") + "\""; }

  /**
   * The SQLite file of the given name in the provider's context. It is opened on first use, and
   * onRegister() then registers its tables.
   */
  public abstract class Database {
    private final String m_name;
    private SQLiteDatabase m_db;

    protected Database(String file_name) { m_name = file_name; }

    /** Registers the tables, by Table.Register(boolean). */
    protected abstract void onRegister();

    protected Scope Scope() { return DataModule.this.Scope(); }

    /** The open database (read and write). */
    final public synchronized SQLiteDatabase Read() {
      if (m_db == null) {
        m_db = getContext().openOrCreateDatabase(m_name, Context.MODE_PRIVATE, null);
        onRegister();
      }
      return m_db;
    }
    /** The database being registered; null before it is opened. */
    protected SQLiteDatabase GetRegistrationDB() { return m_db; }

    /**
     * The table of a DebugLog. An insert keeps at most the log's capacity of entries, dropping
     * the oldest.
     */
    public abstract class LogTable extends Table {
      public abstract DebugLog NewDebugLog();
      @Override
      public Resolver Resolver() { return NewDebugLog(); }

      public int DeleteLog() { return Write().Delete(); }
      public long InsertLog() {
        final long id = Write().Insert();
        final String name = m_quote(Schema().Name());
        Database().Read().delete(name, ID + " NOT IN (SELECT " + ID + " FROM " + name
          + " ORDER BY " + ID + " DESC LIMIT ?)",
          new String[] { String.valueOf(((DebugLog)Schema()).m_capacity) });
        return id;
      }
      public Cursor QueryLog() { return Read().Query(); }
      public int UpdateLog() { return Write().Update(); }
    }
  }

  /**
   * One table of the database, with the schema of its Resolver() (the first TableName names it).
   * Read() and Write() run the provider call being served on it.
   */
  public abstract class Table {
    private Resolver m_schema;

    public abstract Resolver Resolver();

    final Resolver Schema() {
      if (m_schema == null) m_schema = Resolver();
      return m_schema;
    }

    /**
     * Creates the table when it is missing. With renew true (a log, which may be lost) a table
     * made for another version than its TableName's is dropped and made anew; with false (the
     * image list) an existing table keeps its rows whatever its version. The version is kept as
     * the file's user_version.
     */
    public void Register(boolean renew) {
      final SQLiteDatabase db = Database().Read();
      final Resolver.TableName t = Schema().TableNameList()[0];
      final String name = m_quote(t.Name());
      if (renew && db.getVersion() != t.Version()) db.execSQL("DROP TABLE IF EXISTS " + name);
      final String[] cols = Schema().ColumnList();
      final StringBuilder sb = new StringBuilder();
      for (int i = 0; i + 1 < cols.length; i += 2) {
        if (i != 0) sb.append(", ");
        sb.append(m_quote(cols[i])).append(' ').append(cols[i + 1]);
        if (ID.equals(cols[i])) sb.append(" PRIMARY KEY");
      }
      db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + sb + ")");
      db.setVersion(t.Version());
    }

    public Reader Read() { return new Reader(); }
    public Writer Write() { return new Writer(); }

    /** Runs the query being served: its projection, selection, arguments and sort order. */
    public final class Reader {
      private Reader() {}
      public Cursor Query() { return Query(null); }
      /** With an SQL LIMIT ("count" or "offset,count"). */
      public Cursor Query(String limit) {
        return Database().Read().query(Schema().Name(), m_projection, m_selection, m_args,
          null, null, m_sort, limit);
      }
    }
    /** Runs the insert, update or delete being served with its values, selection and arguments. */
    public final class Writer {
      private Writer() {}
      /** The new row id, or -1 when the insert fails. */
      public long Insert() { return Database().Read().insert(Schema().Name(), null, m_values); }
      public int Update() {
        return Database().Read().update(Schema().Name(), m_values, m_selection, m_args);
      }
      public int Delete() { return Database().Read().delete(Schema().Name(), m_selection, m_args); }
    }
  }

  /**
   * The schema of a table (names with versions, and name/type column pairs; "_id" is the row
   * key), and a client of the provider at the authority of the given string resource. The
   * first argument of each call names a path under content://authority/; "" is the whole table.
   * The cursor opened last is kept for the Cursor*() and Read*() calls, and closed when the next
   * one opens or the scope ends.
   */
  public abstract static class Resolver {
    public static final class TableName {
      private final String m_name;
      private final int m_version;
      public TableName(String name, int version) {
        m_name = name;
        m_version = version;
      }
      public String Name() { return m_name; }
      public int Version() { return m_version; }
    }

    private final Scope m_scope;
    private final String m_authority;
    private Cursor m_cursor;
    private final Scope.Destructor m_close = new Scope.Destructor() {
      @Override public void onDestructor(Context context) { m_set(null); }
    };

    protected Resolver(Scope scope, int authority_id) {
      m_scope = scope;
      m_authority = GetAuthority(scope.Context(), authority_id);
    }

    static protected String GetAuthority(Context context, int authority_id) {
      return context.getString(authority_id);
    }
    static protected Uri GetAuthorityUri(Context context, int authority_id) {
      return Uri.parse("content://" + GetAuthority(context, authority_id) + "/");
    }

    public abstract TableName[] TableNameList();
    public abstract String[] ColumnList();

    final String Name() { return TableNameList()[0].Name(); }
    public Context Context() { return m_scope.Context(); }

    // ---- cursor ---------------------------------------------------
    public void Cursor(String path, String[] cols) { Cursor(path, cols, null, null); }
    public void Cursor(String path, String[] cols, String where, String order) {
      m_set(m_query(m_uri(path), cols, where, null, order));
    }
    /** Opens rows of another provider. */
    public void Cursor(Context context, Uri uri, String[] cols, String where) {
      m_set(context.getContentResolver().query(uri, cols, where, null, null));
    }
    /** The rows of the open cursor; 0 when none is open. */
    public int CursorCount() { return (m_cursor == null) ?0 :m_cursor.getCount(); }
    public int CursorCount(String path, String[] cols, String where) {
      return CursorCount(path, cols, where, null);
    }
    public int CursorCount(String path, String[] cols, String where, String[] args) {
      return m_count(m_query(m_uri(path), cols, where, args, null));
    }
    /** Counts the rows of the table straight on the given database. */
    public int CursorCount(SQLiteDatabase db, String[] cols, String where, String[] args) {
      return m_count(db.query(Name(), cols, where, args, null, null, null));
    }
    public boolean CursorMove(int position) {
      return m_cursor != null && m_cursor.moveToPosition(position);
    }
    public boolean CursorFirst() { return m_cursor != null && m_cursor.moveToFirst(); }

    // ---- current row ----------------------------------------------
    /** The "_id" of the current row, or null when it has none. */
    public Long ReadID() {
      final int i = m_cursor.getColumnIndex(ID);
      return (i < 0) ?null :ReadLong(i);
    }
    public String ReadString(String column) {
      final int i = m_cursor.getColumnIndex(column);
      return (i < 0) ?null :m_cursor.getString(i);
    }
    public String ReadString(int index) { return m_cursor.getString(index); }
    public Long ReadLong(int index) {
      return m_cursor.isNull(index) ?null :m_cursor.getLong(index);
    }

    // ---- changes --------------------------------------------------
    /**
     * Inserts a row and opens it (every column) as the current cursor. Returns its uri, or null
     * when the provider refuses it.
     */
    public Uri Insert(String path, ContentValues values) {
      final Uri u = Context().getContentResolver().insert(m_uri(path), values);
      if (u != null) {
        final String[] cols = ColumnList();
        final String[] names = new String[cols.length / 2];
        for (int i = 0; i != names.length; i++) names[i] = cols[i * 2];
        m_set(m_query(m_uri(path), names, ID + "=?",
          new String[] { String.valueOf(ContentUris.parseId(u)) }, null));
        CursorFirst();
      }
      return u;
    }
    public int Update(String path, ContentValues values, String where) {
      return Context().getContentResolver().update(m_uri(path), values, where, null);
    }
    public int Delete(String path, String where) { return Delete(path, where, null); }
    public int Delete(String path, String where, String[] args) {
      return Context().getContentResolver().delete(m_uri(path), where, args);
    }

    // ---- local method start ---------------------------------------
    final Uri m_uri(String path) { return Uri.parse("content://" + m_authority + "/" + path); }
    private Cursor m_query(Uri uri, String[] cols, String where, String[] args, String order) {
      return Context().getContentResolver().query(uri, cols, where, args, order);
    }
    static private int m_count(Cursor c) {
      if (c == null) return 0;
      try {
        return c.getCount();
      } finally {
        c.close();
      }
    }
    private synchronized void m_set(Cursor c) {
      if (m_cursor != null) m_cursor.close();
      m_cursor = c;
      if (c != null) m_scope.Register(m_close);
    }
  }

  /**
   * A log kept by the provider at the given authority, in a table of "date" and "text"; the
   * provider's LogTable keeps the last capacity entries.
   */
  public static class DebugLog extends Resolver {
    final int m_capacity;
    public DebugLog(Scope scope, int authority_id, int capacity) {
      super(scope, authority_id);
      m_capacity = capacity;
    }
    @Override
    public TableName[] TableNameList() { return new TableName[] { new TableName("t_log", 1) }; }
    @Override
    public String[] ColumnList() {
      return new String[] { ID, "INTEGER", "date", "TEXT", "text", "TEXT" };
    }

    /** Adds an entry dated now. */
    public void Log(String text) {
      final ContentValues v = new ContentValues();
      v.put("date", DateTime.GetSQLDate(DateTime.GetTime()));
      v.put("text", text);
      Context().getContentResolver().insert(m_uri(""), v);
    }
    /** Adds an entry only when the application is in debug mode. */
    public void Debug(String text) {
      if (Package.GetDebug(Context())) Log(text);
    }
  }
}
