/*
 * Stand-in for Android's media store provider (authority "media"), which Robolectric does not
 * have. It serves images/media of both volumes (internal, external) from an in-memory SQLite
 * table with the columns the app reads, applies real selections and sort orders, and opens the
 * file at _data. Tests and the start example register it and add image files to it, as the media
 * scanner would.
 */
package net.renvevan.android.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

public class MediaStoreStub extends ContentProvider {
  private static final String TABLE = "images";
  private SQLiteDatabase m_db;

  /** Registers the provider under the authority "media" for this run. */
  public static void Install() {
    Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
  }

  /** Adds an image file to a volume under a folder (bucket) name and returns its content uri. */
  public static Uri AddImage(Context context, boolean external, String folder, File file) {
    return AddImage(context, external, folder, file, 0);
  }
  public static Uri AddImage(Context context, boolean external, String folder, File file,
      int orientation) {
    final ContentValues v = new ContentValues();
    final String name = file.getName();
    v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
    v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder);
    v.put(MediaStore.Images.Media.TITLE,
      name.contains(".") ?name.substring(0, name.lastIndexOf('.')) :name);
    v.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
    v.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
    v.put(MediaStore.Images.Media.ORIENTATION, orientation);
    return context.getContentResolver().insert(external
      ?MediaStore.Images.Media.EXTERNAL_CONTENT_URI :MediaStore.Images.Media.INTERNAL_CONTENT_URI, v);
  }

  @Override public boolean onCreate() {
    m_db = SQLiteDatabase.create(null);
    m_db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
      + " volume TEXT, _data TEXT, bucket_display_name TEXT, title TEXT,"
      + " date_added INTEGER, date_modified INTEGER, orientation INTEGER)");
    return true;
  }

  /** content://media/<volume>/images/media[/<id>] */
  private static boolean m_images(Uri uri) {
    return uri.getPathSegments().size() >= 3
      && "images".equals(uri.getPathSegments().get(1))
      && "media".equals(uri.getPathSegments().get(2));
  }
  private static SQLiteQueryBuilder m_builder(Uri uri) {
    final SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    b.setTables(TABLE);
    b.appendWhere("volume=");
    b.appendWhereEscapeString(uri.getPathSegments().get(0));
    if (uri.getPathSegments().size() > 3) {
      b.appendWhere(" AND _id=");
      b.appendWhereEscapeString(uri.getPathSegments().get(3));
    }
    return b;
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection,
      String[] selection_args, String sort_order) {
    if (!m_images(uri)) return null;
    return m_builder(uri).query(m_db, projection, selection, selection_args, null, null, sort_order);
  }
  @Override public Uri insert(Uri uri, ContentValues values) {
    if (!m_images(uri)) return null;
    final ContentValues v = new ContentValues(values);
    v.put("volume", uri.getPathSegments().get(0));
    final long id = m_db.insert(TABLE, null, v);
    return (id < 0) ?null :Uri.withAppendedPath(uri, Long.toString(id));
  }
  @Override public ParcelFileDescriptor openFile(Uri uri, String mode)
      throws FileNotFoundException {
    final Cursor c = query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
    try {
      if (c == null || !c.moveToFirst()) throw new FileNotFoundException(uri.toString());
      return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
    } finally {
      if (c != null) c.close();
    }
  }
  @Override public String getType(Uri uri) { return m_images(uri) ?"image/*" :null; }
  @Override public int delete(Uri uri, String selection, String[] selection_args) { return 0; }
  @Override public int update(Uri uri, ContentValues values, String selection,
      String[] selection_args) {
    return 0;
  }
}
