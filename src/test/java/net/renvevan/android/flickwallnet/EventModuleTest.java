/*
 * Tests the EventModule service the way the system drives it: a broadcast is delivered and the
 * service start it causes is captured, then that intent is handed to the service as a start
 * command. The timer alarm, screen off and on, boot and a widget tap are each checked against the
 * wallpaper, the alarm schedule and the status-bar entry, with one red PNG in a stub media store
 * and the image list, or with none.
 */
package net.renvevan.android.flickwallnet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The service driven by its timer, the screen, boot and the widget; its status entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventModuleTest {
  /**
   * Prefix of the app's own actions, completed here with TIMER, STOP or WIDGET.
   */
  static final String A = "net.renvevan.android.apps.flickwallnet.action.";
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  final Application app = RuntimeEnvironment.getApplication();
  final Config cfg = new Config(app);
  ServiceController<EventModule> sc;

  @Before public void setUp() { MediaStoreStub.Install(); }
  @After public void tearDown() { if (sc != null) sc.destroy(); }

  /** One picture in the media store and in the image list. */
  void image() throws Exception {
    final File f = tmp.newFile("a.png");
    // A 600x400 bitmap filled red, written as PNG, then registered in the media store folder pics
    // and put in the list.
    final Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
    b.eraseColor(0xffff0000);
    try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    MediaStoreStub.AddImage(app, true, "pics", f);
    ImageListService.PutFileInfo(new ImageListService.Connection(app), null,
      new ImageListService.ExtraInfo("a", f.lastModified()), f.getAbsolutePath()).Finish();
  }
  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  static void until(BooleanSupplier c) throws Exception {
    // Polls at most 2000 times with 5 ms pauses, about ten seconds, then asserts the condition.
    for (int n = 0; n < 2000 && !c.getAsBoolean(); n++) { idle(); Thread.sleep(5); }
    assertTrue(c.getAsBoolean());
  }
  ShadowAlarmManager alarms() { return shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)); }
  NotificationManager nm() { return (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE); }
  /**
   * The entry is the app's status notification under STATUS_ICON_ID; the platform class is named
   * in full because Notification here is the app's own.
   */
  android.app.Notification entry() { return shadowOf(nm()).getNotification(Notification.STATUS_ICON_ID); }
  String text() {
    final android.app.Notification n = entry();
    // A missing text reads as the string null, which equals no report.
    return n == null ?null :String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
  }
  /**
   * True once the entry's text is the given report and a system wallpaper bitmap has been set.
   */
  boolean changed(int report) {
    return app.getString(report).equals(text())
      && shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null;
  }
  /** The system's part: delivers a broadcast and returns the service start it caused. */
  Intent broadcast(Intent i) {
    // Clearing first makes the result the start this broadcast caused, or null when it caused
    // none.
    shadowOf(app).clearStartedServices();
    app.sendBroadcast(i);
    idle();
    return shadowOf(app).getNextStartedService();
  }
  /** The system's part: hands a start command to the service, creating it first. */
  void start(Intent i) {
    // The service is built on the first start only; later starts reuse the same instance.
    if (sc == null) sc = Robolectric.buildService(EventModule.class, i).create();
    sc.withIntent(i).startCommand(0, 1);
    idle();
  }
  /** The drawable the widget's image shows. */
  static int res(ImageView iv) { return ReflectionHelpers.<Integer>getField(iv, "mResource"); }
  void create() { sc = Robolectric.buildService(EventModule.class).create(); }

  @Test public void runningOnSchedulesTheAlarmAtTheIntervalAndOffCancelsIt() throws Exception {
    create();
    assertNull(alarms().peekNextScheduledAlarm());
    final IMainInterface intf = IMainInterface.Stub.asInterface(sc.get().onBind(new Intent(app, EventModule.class)));
    // Index 3 is a 10-minute interval; TimerAction1(-1) turns running on, scheduling an alarm with
    // a 600000 ms interval whose operation carries TIMER, storing Running and showing the entry,
    // while TimerAction1(0) cancels every alarm and removes the entry.
    cfg.IntervalCounter(null).Index(3);
    intf.TimerAction1(-1);
    final ShadowAlarmManager.ScheduledAlarm a = alarms().peekNextScheduledAlarm();
    assertEquals(10 * 60000, a.interval);
    assertEquals(A + "TIMER", shadowOf(a.operation).getSavedIntent().getAction());
    assertTrue(new Config(app).Running(null).Checked());
    assertNotNull(entry());
    intf.TimerAction1(0);
    assertTrue(alarms().getScheduledAlarms().isEmpty());
    assertNull(entry());
  }

  @Test public void timerAlarmChangesTheWallpaperAndStopsTheServiceOnceOff() throws Exception {
    image();
    // Running is stored before create, so create itself schedules the alarm.
    cfg.Running(null).Checked(true);
    create();
    final ShadowAlarmManager.ScheduledAlarm a = alarms().peekNextScheduledAlarm();
    shadowOf(app).clearStartedServices();
    // Firing the alarm's operation leads to a service start with the TIMER action.
    a.operation.send();
    idle();
    final Intent timer = shadowOf(app).getNextStartedService();
    assertEquals(A + "TIMER", timer.getAction());
    start(timer);
    until(() -> changed(R.string.changing_ok));
    cfg.Running(null).Checked(false);
    // With running off, the same saved intent delivered as a broadcast leads to a STOP start, and
    // that stops the service by itself.
    final Intent stop = broadcast(shadowOf(a.operation).getSavedIntent());
    assertEquals(A + "STOP", stop.getAction());
    start(stop);
    assertTrue(shadowOf(sc.get()).isStoppedBySelf());
  }

  @Test public void screenOffChangesAndPausesTheTimerScreenOnRestartsIt() throws Exception {
    image();
    cfg.Running(null).Checked(true);
    cfg.OffChange(null).Checked(true);
    create();
    // Screen off with OffChange checked clears the alarm and changes the wallpaper; screen on
    // schedules the alarm again and clears ScreenOffChanged.
    start(broadcast(new Intent(Intent.ACTION_SCREEN_OFF)));
    assertTrue(alarms().getScheduledAlarms().isEmpty());
    until(() -> changed(R.string.changing_ok));
    start(broadcast(new Intent(Intent.ACTION_SCREEN_ON)));
    assertNotNull(alarms().peekNextScheduledAlarm());
    assertFalse(cfg.ScreenOffChanged());
  }

  @Test public void bootStartsTheServiceOnlyWhenActivated() throws Exception {
    final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
    // On a fresh store boot starts nothing; with OffChange checked it starts EventModule with the
    // boot action.
    assertNull(broadcast(boot));
    cfg.OffChange(null).Checked(true);
    final Intent s = broadcast(boot);
    assertEquals(EventModule.class.getName(), s.getComponent().getClassName());
    assertEquals(Intent.ACTION_BOOT_COMPLETED, s.getAction());
  }

  @Test public void widgetShowsStateAndATapChangesWithAnimation() throws Exception {
    image();
    cfg.Running(null).Checked(true);
    final ShadowAppWidgetManager w = shadowOf(AppWidgetManager.getInstance(app));
    // Creating the widget requests an APPWIDGET_UPDATE start, after which its image shows anime_on
    // while running is on.
    final int id = w.createWidget(EventModule.WidgetEvents.class, R.layout.widget);
    final Intent update = shadowOf(app).getNextStartedService();
    assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
    start(update);
    final ImageView iv = w.getViewFor(id).findViewById(R.id.wid_image);
    assertEquals(R.drawable.anime_on, res(iv));
    shadowOf(app).clearStartedServices();
    w.getViewFor(id).findViewById(R.id.wid_click).performClick();
    idle();
    final Intent tap = shadowOf(app).getNextStartedService();
    assertEquals(A + "WIDGET", tap.getAction());
    start(tap);
    final Set<Integer> frames = new HashSet<Integer>();
    // Each poll records the widget's current drawable; once the change is done it is anime_on
    // again, and some frame other than anime_on and anime_off was seen on the way.
    until(() -> { frames.add(res(iv)); return changed(R.string.changing_ok); });
    assertEquals(R.drawable.anime_on, res(iv));
    frames.removeIf(f -> f == R.drawable.anime_on || f == R.drawable.anime_off);
    assertFalse(frames.isEmpty());
  }

  @Test public void statusEntryFollowsSettingsWithTickerAndToast() throws Exception {
    cfg.Running(null).Checked(true);
    cfg.Ticker().Checked(true);
    cfg.Toast().Checked(true);
    create();
    final android.app.Notification n = entry();
    // The entry uses the app icon and name, cannot be cleared, has an existing channel and opens
    // MainPanel.
    assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
    assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
    assertNotEquals(0, n.flags & android.app.Notification.FLAG_NO_CLEAR);
    assertNotNull(nm().getNotificationChannel(n.getChannelId()));
    assertEquals(MainPanel.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    // A widget start with an empty list reports changing_ok_nolist in the entry, in a toast and in
    // the ticker.
    start(new Intent(app, EventModule.class).setAction(A + "WIDGET"));
    final String nolist = app.getString(R.string.changing_ok_nolist);
    until(() -> nolist.equals(text()) && nolist.equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(nolist, entry().tickerText.toString());
  }
}
