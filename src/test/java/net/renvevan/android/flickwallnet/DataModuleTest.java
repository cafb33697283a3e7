/*
 * Exercises the image-list provider directly through ContentResolver calls on its m_uri and m_rnd
 * columns, then through ImageListTable, against two PNG files in a stub media store whose
 * modification times are 200000000000 ms apart, a being the older.
 */
package net.renvevan.android.flickwallnet;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Scope;
import net.renvevan.android.stubs.MediaStoreStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legacy list provider through ContentResolver, and ImageListTable over it. */
@RunWith(RobolectricTestRunner.class)
public class DataModuleTest {
  @Rule public TemporaryFolder m_tmp = new TemporaryFolder();
  private final Application m_app = RuntimeEnvironment.getApplication();
  private final ContentResolver m_cr = m_app.getContentResolver();
  private final Uri m_list = Uri.parse("content://net.renvevan.android.apps.flickwallnet.imagelist/");
  private Uri m_a, m_b;
  private String m_fa, m_fb;

  @Before public void setUp() throws Exception {
    MediaStoreStub.Install();
    final File a = m_tmp.newFile("a.png"), b = m_tmp.newFile("b.png");
    a.setLastModified(1000000000000L);
    b.setLastModified(1200000000000L);
    m_a = MediaStoreStub.AddImage(m_app, true, "pics", a);
    m_b = MediaStoreStub.AddImage(m_app, true, "pics", b);
    m_fa = a.getAbsolutePath();
    m_fb = b.getAbsolutePath();
  }

  /**
   * Inserts one row holding uri and returns the new row's uri, or null when the provider refuses
   * it.
   */
  private Uri m_insert(String uri) {
    final ContentValues v = new ContentValues();
    v.put("m_uri", uri);
    return m_cr.insert(m_list, v);
  }
  /**
   * Returns the m_uri column of every row under u, in _id order.
   */
  private String[] m_uris(Uri u) {
    try (Cursor c = m_cr.query(u, new String[] { "m_uri" }, null, null, "_id")) {
      final String[] s = new String[c.getCount()];
      for (int i = 0; c.moveToNext(); i++) s[i] = c.getString(0);
      return s;
    }
  }

  @Test public void providerInsertQueryUpdateDelete() {
    assertNotNull(m_insert(m_a.toString()));
    assertNotNull(m_insert(m_fb));
    assertArrayEquals(new String[] { m_a.toString(), m_fb }, m_uris(m_list));
    // A path segment of 1 selects only the second row inserted, and 2 matches no row.
    assertArrayEquals(new String[] { m_fb }, m_uris(Uri.withAppendedPath(m_list, "1")));
    assertArrayEquals(new String[0], m_uris(Uri.withAppendedPath(m_list, "2")));

    final ContentValues v = new ContentValues();
    v.put("m_rnd", 7);
    // Update and delete report the number of rows the m_uri selection matched, here one each.
    assertEquals(1, m_cr.update(m_list, v, "m_uri=?", new String[] { m_fb }));
    try (Cursor c = m_cr.query(m_list, new String[] { "m_rnd" }, "m_uri=?", new String[] { m_fb }, null)) {
      assertTrue(c.moveToFirst());
      assertEquals(7, c.getInt(0));
    }
    assertEquals(1, m_cr.delete(m_list, "m_uri=?", new String[] { m_a.toString() }));
    assertArrayEquals(new String[] { m_fb }, m_uris(m_list));
  }

  /** A uri already stored, as given or in its file form, is refused (and logged). */
  @Test public void duplicateInsertIsRefused() {
    assertNotNull(m_insert(m_a.toString()));
    assertNull(m_insert(m_a.toString()));
    final Scope scope = new Scope(m_app);
    // ImageListTable stores the content uri in its plain path form, so afterwards both the content
    // uri and the path are refused.
    assertNotNull(new ImageListTable(scope).AppendFileURI(m_b));
    assertNull(m_insert(m_b.toString()));
    assertNull(m_insert(m_fb));
    assertArrayEquals(new String[] { m_a.toString(), m_fb }, m_uris(m_list));
    final MyLog log = new MyLog(scope);
    log.Cursor("", new String[] { "text" });
    // Each of the three refused inserts left one log row; the first one read names the list uri.
    assertEquals(3, log.CursorCount());
    assertTrue(log.CursorMove(0));
    assertEquals("-- duplicate register Uri : " + m_list, log.ReadString(0));
    scope.onDestroy(true);
  }

  @Test public void imageListTableCalls() throws Exception {
    final Scope scope = new Scope(m_app);
    final ImageListTable t = new ImageListTable(scope);
    // The first element of the result begins with the file path and the file's date, each followed
    // by a newline.
    final String[] r = t.AppendFileURI(m_b);
    // the message gives the file's date (the media store keeps seconds)
    assertTrue(r[0].startsWith(m_fb + "\n" + DateTime.GetSQLDate(1200000000000L) + "\n"));
    assertNotNull(t.AppendFileURI(m_a));
    assertEquals(2, t.GetImageCount());
    assertTrue(t.IsUriSelected(m_a));
    // A stored row matches its content uri or its plain path; a path with one extra character does
    // not.
    assertTrue(t.IsUriSelected(Uri.parse(m_fb)));
    assertFalse(t.IsUriSelected(Uri.parse(m_fa + "x")));

    // time order: a (older) first, then b; GetFileUri reads the row NextImage moved to
    final Config cfg = new Config(m_app);
    final MyLog log = new MyLog(scope);
    assertEquals(m_fa, t.NextImage(log, cfg).image_file_name);
    assertEquals(Uri.parse(m_fa), t.GetFileUri());
    assertEquals(m_fb, t.NextImage(log, cfg).image_file_name);

    // Removing by content uri drops the row that was stored in path form.
    t.RemoveFileURI(m_a);
    assertEquals(1, t.GetImageCount());
    assertFalse(t.IsUriSelected(m_a));
    // a row that holds a file: uri opens its file
    final ContentValues v = new ContentValues();
    // Rewrites b's row from a plain path to a file: uri, so the stream below is opened from that
    // form.
    v.put("m_uri", Uri.fromFile(new File(m_fb)).toString());
    assertEquals(1, m_cr.update(m_list, v, "m_uri=?", new String[] { m_fb }));
    t.NextImage(log, cfg);
    try (InputStream in = t.GetFileStream()) { assertNotNull(in); }
    scope.onDestroy(true);
  }
}
