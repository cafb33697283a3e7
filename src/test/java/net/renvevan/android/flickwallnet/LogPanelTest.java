/*
 * Tests the log written through MyLog and its display in LogPanel. m_count reopens the log cursor
 * and returns its row count, and m_text joins the text column of every row. The first test waits
 * until a wallpaper change with no images has logged its last step, then opens the panel. The
 * second test checks the entry capacity and the debug-flag switch.
 */
package net.renvevan.android.flickwallnet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.TextView;

import net.renvevan.android.libs.Scope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Entries written through MyLog (LogModule provider) shown by LogPanel. */
@RunWith(RobolectricTestRunner.class)
public class LogPanelTest {
  private final Application m_app = RuntimeEnvironment.getApplication();

  /**
   * Opens the cursor with an empty selection over the date and text columns; the tests call it
   * before CursorMove so that rows written since are read.
   */
  private static int m_count(MyLog log) {
    log.Cursor("", new String[] { "date", "text" });
    return log.CursorCount();
  }

  /** A widget change (with an empty list) logs its steps; the panel shows them dated, in order. */
  @Test public void panelShowsEntriesOfAWallpaperChange() throws Exception {
    // The widget action starts a wallpaper change; no media store is installed, so the list is
    // empty and the change logs "image list num : 0".
    final ServiceController<EventModule> sc = Robolectric.buildService(EventModule.class,
      new Intent("net.renvevan.android.apps.flickwallnet.action.WIDGET")).create().startCommand(0, 1);
    final MyLog log = new MyLog(new Scope(m_app));
    for (int i = 0; i < 300 && !m_text(log).contains("image list num : 0"); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    final ActivityController<LogPanel> ac = Robolectric.buildActivity(LogPanel.class).setup();
    final String text = ((TextView)ac.get().findViewById(R.id.log_text)).getText().toString();
    // (?s) lets ".*" span lines. Only the first entry's date format is checked exactly; after that
    // only the order of the three messages is checked.
    assertTrue(text, text.matches("(?s)\nDate: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n"
      + "---------- service starts changing wallpaper ----------\n\nDate: .*"
      + "\ncreate animation thread\n\nDate: .*\nimage list num : 0\n.*"));
    ac.destroy();
    sc.destroy();
  }
  private static String m_text(MyLog log) {
    final StringBuilder sb = new StringBuilder();
    // The loop condition calls m_count on each pass, which reopens the cursor before each row is
    // read.
    for (int i = 0; i != m_count(log); i++) {
      log.CursorMove(i);
      sb.append(log.ReadString(1)).append('\n');
    }
    return sb.toString();
  }

  /** At most 100 entries are kept, the oldest dropped; Debug() writes only in debug mode. */
  @Test public void logKeepsCapacityAndDebugNeedsDebugMode() {
    final MyLog log = new MyLog(new Scope(m_app));
    // 105 entries against a capacity of 100 drop e0 to e4, so row 0 is e5 and row 99 is e104.
    for (int i = 0; i != 105; i++) log.Log("e" + i);
    assertEquals(100, m_count(log));
    log.CursorMove(0);
    assertEquals("e5", log.ReadString(1));
    log.CursorMove(99);
    assertEquals("e104", log.ReadString(1));

    // With the debuggable flag cleared Debug writes nothing, so the last row stays e104.
    m_app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    log.Debug("hidden");
    m_count(log);
    log.CursorMove(99);
    assertEquals("e104", log.ReadString(1));
    // With the flag back on, the entry is written and the oldest is dropped, so "shown" becomes
    // row 99.
    m_app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    log.Debug("shown");
    m_count(log);
    log.CursorMove(99);
    assertEquals("shown", log.ReadString(1));
  }
}
