/*
 * Tests the settings screen as the launcher opens it, with EventModule bound and three images: two
 * external images in Cam and one internal image in Down. It also holds the static helpers that the
 * other panel tests import: polling the looper until a condition holds, the latest dialog, tapping
 * a dialog button, and turning a view tree into a "|"-separated text. Config values written before
 * launch() are the ones the screen shows. The tests check the screen texts and what taps store in
 * Config, and also the alarm, the notification and the stopped service.
 */
package net.renvevan.android.flickwallnet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import java.util.function.BooleanSupplier;

import net.renvevan.android.libs.gui.ClickItem;
import net.renvevan.android.stubs.MediaStoreStub;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainPanel as the launcher starts it, with EventModule bound. */
@RunWith(RobolectricTestRunner.class)
public class MainPanelTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainPanel> ctl;
  private MainPanel p;

  /**
   * Up to 250 rounds of looper idle and a 20 ms sleep, then a final assert, so a condition that
   * never comes true fails the test instead of hanging it.
   */
  static void until(BooleanSupplier ok) throws InterruptedException {
    for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(ok.getAsBoolean());
  }
  static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }
  /** Taps a button of the latest dialog, which hands the tap on through the looper. */
  static void press(int button) {
    dialog().getButton(button).performClick();
    // The click's handling is posted to the main looper, so idle() runs it before the caller
    // checks the result.
    shadowOf(Looper.getMainLooper()).idle();
  }
  /** The visible texts, check boxes ([x] or [ ]) and image sizes under v, each after a "|". */
  static String shown(View v) {
    // For example, the running row reads "|Change the wallpaper regularly|[x]": its text and its
    // check box are separate views.
    String s = "";
    if (v.getVisibility() != View.VISIBLE) return s;
    // CheckBox is a TextView, so it must be tested first; its own label is not included.
    if (v instanceof CheckBox) return "|[" + (((CheckBox)v).isChecked() ? "x]" : " ]");
    if (v instanceof TextView) return "|" + ((TextView)v).getText();
    if (v instanceof ImageView) return "|" + ((ImageView)v).getDrawable().getIntrinsicWidth()
      + "x" + ((ImageView)v).getDrawable().getIntrinsicHeight();
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
      s += shown(((ViewGroup)v).getChildAt(i));
    return s;
  }

  @Before public void start() throws Exception {
    MediaStoreStub.Install();
    MediaStoreStub.AddImage(app, true, "Cam", tmp.newFile("a.png"));
    MediaStoreStub.AddImage(app, true, "Cam", tmp.newFile("b.png"));
    MediaStoreStub.AddImage(app, false, "Down", tmp.newFile("c.png"));
    final Intent s = new Intent(app, EventModule.class);
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EventModule.class),
      Robolectric.buildService(EventModule.class, s).create().get().onBind(s));
  }
  private void launch() throws Exception {
    ctl = Robolectric.buildActivity(MainPanel.class, new Intent(Intent.ACTION_MAIN)
      .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainPanel.class)).setup();
    p = ctl.get();
    // The folder rows load asynchronously; two rows with the second a ClickItem means both folders
    // are shown.
    until(() -> rows() != null && rows().getChildCount() == 2 && rows().getChildAt(1) instanceof ClickItem);
  }
  /**
   * ctl is still null if launch() was never called.
   */
  @After public void stop() { if (ctl != null) ctl.destroy(); }

  private LinearLayout rows() { return p.findViewById(R.id.cfg_group_list); }
  private String item(int id) { return shown(p.findViewById(id)); }
  private void tap(int id) { p.findViewById(id).performClick(); }

  @Test public void mainScreenShowsSettingsValuesAndFolders() throws Exception {
    final Config c = new Config(app);
    // These values are stored before launch so the panel reads them as it starts.
    c.IsCountImage().Checked(true);
    c.Running(null).Checked(true);
    c.OrderType().Index(1);
    launch();
    assertEquals("|Change the wallpaper regularly|[x]", item(R.id.cfg_running));
    assertEquals("|Message|Show a message after each change|[ ]", item(R.id.cfg_toast));
    assertEquals("|Interval|30 minutes", item(R.id.cfg_interval));
    assertEquals("|Order|Newest first", item(R.id.cfg_order));
    final String rows = shown(rows());
    // The folder order is not fixed, so either order is accepted; 0/2 and 0/1 mean nothing is
    // selected.
    assertTrue(rows, rows.equals("|Cam (external)|0/2|Down (internal)|0/1")
      || rows.equals("|Down (internal)|0/1|Cam (external)|0/2"));
    until(() -> item(R.id.cfg_remain_time).startsWith("|Next change in 0:"));
    assertEquals(View.VISIBLE, p.findViewById(R.id.cfg_running_popup).getVisibility());
  }

  @Test public void checkItemsToggleAndStore() throws Exception {
    launch();
    final AlarmManager am = app.getSystemService(AlarmManager.class);
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    // Turning the check on stores it, schedules an alarm and posts one notification; turning it
    // off removes both.
    tap(R.id.cfg_running);
    assertTrue(new Config(app).Running(null).Checked());
    assertEquals("|Change the wallpaper regularly|[x]", item(R.id.cfg_running));
    assertEquals(View.VISIBLE, p.findViewById(R.id.cfg_running_popup).getVisibility());
    assertNotNull(shadowOf(am).getNextScheduledAlarm());
    assertEquals(1, shadowOf(nm).size());
    tap(R.id.cfg_running);
    assertFalse(new Config(app).Running(null).Checked());
    assertNull(shadowOf(am).getNextScheduledAlarm());
    assertEquals(0, shadowOf(nm).size());
  }

  @Test public void selectionItemsOpenTheListAndStoreTheChoice() throws Exception {
    launch();
    tap(R.id.cfg_interval);
    // Picking item 6 of the interval list stores index 6 and a rest value of 3, and the row shows
    // "3 hours".
    shadowOf(dialog()).clickOnItem(6);
    assertEquals("|Interval|3 hours", item(R.id.cfg_interval));
    assertEquals(6, new Config(app).IntervalCounter(null).Index());
    assertEquals(3, new Config(app).IntervalCounterRest());
  }

  @Test public void aboutShowsTheAppAndExitStopsTheService() throws Exception {
    launch();
    shadowOf(p).clickMenuItem(R.id.menu_about);
    assertEquals("Wallpaper Changer", shadowOf(dialog()).getTitle().toString());
    assertEquals("|Version 3.5\n\n3.5\nCurrent version.", shown(shadowOf(dialog()).getView()));
    dialog().dismiss();
    shadowOf(p).clickMenuItem(R.id.menu_exit);
    // Exit asks for confirmation first; OK finishes the panel and stops EventModule.
    press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(p.isFinishing());
    assertEquals(EventModule.class.getName(),
      shadowOf(app).getNextStoppedService().getComponent().getClassName());
  }
}
