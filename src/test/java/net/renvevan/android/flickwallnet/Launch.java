/*
 * Runs the app under Robolectric without asserting anything, so it can be watched by hand. The
 * image folders become external media folders, and their names are collected so the wait knows how
 * many folder rows to expect. The service binder is registered before MainPanel starts, and the
 * main looper is pumped until the rows appear. The visible view tree is then printed depth first
 * and drawn into a bitmap.
 */
package net.renvevan.android.flickwallnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.renvevan.android.libs.gui.ClickItem;
import net.renvevan.android.stubs.MediaStoreStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (not a test): Robolectric plays the Android host. It fills the media store
 * from the folder given as -Dimages (each subfolder a media folder), binds the service as the
 * system would, starts MainPanel with the launcher intent, prints the screen's texts and writes
 * target/launch.png. Run: mvn -q test -Dtest=Launch -Dimages=/path/to/pictures
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test public void start() throws Exception {
    final Application app = RuntimeEnvironment.getApplication();
    MediaStoreStub.Install();
    // Holds each folder that received at least one file; its size is the number of folder rows the
    // panel should show.
    final java.util.Set<String> groups = new java.util.HashSet<String>();
    final File[] folders = new File(System.getProperty("images", "images")).listFiles();
    // listFiles gives null for a missing folder, and then no images are added and no rows are
    // expected.
    if (folders != null) for (File folder : folders) {
      final File[] files = folder.listFiles();
      if (files != null) for (File f : files) {
        if (f.isFile()) {
          MediaStoreStub.AddImage(app, true, folder.getName(), f);
          groups.add(folder.getName());
        }
      }
    }
    final Intent service = new Intent(app, EventModule.class);
    // Without this binding MainPanel's bindService would not reach the created EventModule.
    shadowOf(app).setComponentNameAndServiceForBindService(
      new ComponentName(app, EventModule.class),
      Robolectric.buildService(EventModule.class, service).create().get().onBind(service));

    final MainPanel panel = Robolectric.buildActivity(MainPanel.class,
      new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, MainPanel.class)).setup().get();
    // Up to 300 rounds of idle and 20 ms sleep; it stops early once the row count matches and the
    // first row is a ClickItem, and with no folders once the list exists. Otherwise it goes on and
    // prints whatever is shown.
    for (int i = 0; i < 300; i++) {
      // Runs the tasks posted to the main looper, such as the results the panel builds its rows
      // from.
      shadowOf(Looper.getMainLooper()).idle();
      final LinearLayout list = panel.findViewById(R.id.cfg_group_list);
      if (list != null && list.getChildCount() == groups.size()
          && (groups.isEmpty() || list.getChildAt(0) instanceof ClickItem)) break;
      Thread.sleep(20);
    }
    final View root = panel.getWindow().getDecorView();
    m_print(root);
    // NATIVE graphics mode makes the draw produce real pixels; the decor view must already have a
    // nonzero size.
    final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(shot));
    new File("target").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen picture: target/launch.png");
  }

  private static void m_print(View v) {
    // An invisible or gone view is skipped together with all its children.
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView)v).getText().length() > 0) {
      System.out.println(((TextView)v).getText());
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i != ((ViewGroup)v).getChildCount(); i++) m_print(((ViewGroup)v).getChildAt(i));
    }
  }
}
