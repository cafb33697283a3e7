package net.renvevan.android.flickwallnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static net.renvevan.android.flickwallnet.WallpaperSetterTest.Pixels;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.renvevan.android.stubs.MediaStoreStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** "change now" from MainPanel through the bound service to the wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperSetterTest.Wallpaper.class)
public class ChangeNowTest {
  private final Application app = RuntimeEnvironment.getApplication();
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private ServiceController<EventModule> sc;
  private ActivityController<MainPanel> ac;
  private MainPanel p;

  /** The media store; openFile waits while `out` is closed, so a change stays running. */
  public static final class Gate extends MediaStoreStub {
    static volatile CountDownLatch in = new CountDownLatch(0), out = in;
    static volatile Thread thread;
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      thread = Thread.currentThread();
      in.countDown();
      try { out.await(); } catch (InterruptedException e) {}
      return super.openFile(uri, mode);
    }
  }

  @Before public void setUp() throws Exception {
    Robolectric.setupContentProvider(Gate.class, MediaStore.AUTHORITY);
    final Intent si = new Intent(app, EventModule.class);
    sc = Robolectric.buildService(EventModule.class, si).create();
    shadowOf(app).setComponentNameAndServiceForBindService(
      new ComponentName(app, EventModule.class), sc.get().onBind(si));
    ac = Robolectric.buildActivity(MainPanel.class).setup();
    p = ac.get();
    for (int i = 0; i < 500 && p.findViewById(R.id.cfg_change) == null; i++) m_idle();
  }
  @After public void tearDown() {
    ac.destroy();
    sc.destroy();
  }

  /** Adds a w x h picture to the media store and the list. */
  private File m_image(int w, int h, long time) throws Exception {
    final File f = tmp.newFile();
    WallpaperSetterTest.Image(app, f, w, h, 0);
    ImageListService.PutFileInfo(new ImageListService.Connection(app), null,
      new ImageListService.ExtraInfo(f.getName(), time), f.getAbsolutePath()).Finish();
    return f;
  }
  private static void m_idle() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(10);
  }
  /** Taps "change now": with hold, returns null once the change waits in openFile, else the
   * result dialog's text. */
  private String m_change(boolean hold) throws Exception {
    WallpaperSetterTest.Wallpaper.set = null;
    if (hold) {
      Gate.in = new CountDownLatch(1);
      Gate.out = new CountDownLatch(1);
    }
    p.findViewById(R.id.cfg_change).performClick();
    assertTrue(Gate.in.await(10, TimeUnit.SECONDS));
    return hold ?null :m_result();
  }
  /** Waits for the result dialog, closes it and returns its text. */
  private String m_result() throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      m_idle();
      final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      final CharSequence m = (d != null && d.isShowing()) ?shadowOf(d).getMessage() :null;
      if (m != null && m.length() > 0) {
        d.dismiss();
        return m.toString();
      }
    }
    return null;
  }

  @Test public void changeNow() throws Exception {
    p.findViewById(R.id.cfg_running).performClick();
    // the report comes on the service's thread; the check box changes on the UI thread alone
    final Thread[] box = { null };
    ((CheckBox)((ViewGroup)p.findViewById(R.id.cfg_running)).getChildAt(2)).setOnCheckedChangeListener(
      (b, c) -> box[0] = Thread.currentThread());
    assertEquals(p.getString(R.string.changing_ok_nolist), m_change(false));
    assertEquals(Looper.getMainLooper().getThread(), box[0]);
    assertTrue(MainPanelTest.shown(p.findViewById(R.id.cfg_running)).endsWith("|[ ]"));
    // "no image" turns running off for real: stored, no alarm, no notification; one tap turns it on
    final AlarmManager am = app.getSystemService(AlarmManager.class);
    assertFalse(new net.renvevan.android.flickwallnet.Config(app).Running(null).Checked());
    assertNull(shadowOf(am).getNextScheduledAlarm());
    assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    p.findViewById(R.id.cfg_running).performClick();
    assertNotNull(shadowOf(am).getNextScheduledAlarm());
    m_image(60, 20, 2000L);
    m_image(40, 30, 1000L);
    // cancelled while it reads the oldest picture: nothing is set
    m_change(true);
    ShadowAlertDialog.getLatestAlertDialog().cancel();
    m_idle();
    Gate.out.countDown();
    for (int i = 0; i < 500 && Gate.thread.isAlive(); i++) m_idle();
    assertNull(WallpaperSetterTest.Wallpaper.set);
    // a change while one runs; that one sets the next picture, the next change the first
    m_change(true);
    assertEquals(p.getString(R.string.changing_ok_running), m_change(false));
    Gate.out.countDown();
    assertEquals(p.getString(R.string.changing_ok), m_result());
    Pixels(60, 20);
    assertEquals(p.getString(R.string.changing_ok), m_change(false));
    Pixels(40, 30);
  }

  @Test public void missingFileIsDroppedAndTheNextTried() throws Exception {
    m_image(60, 20, 2000L);
    m_image(40, 30, 1000L).delete();
    assertEquals(p.getString(R.string.changing_ok), m_change(false));
    assertEquals(1, new ImageListService.Connection(app).NewInterface("filename").Size());
    Pixels(60, 20);
  }
}
