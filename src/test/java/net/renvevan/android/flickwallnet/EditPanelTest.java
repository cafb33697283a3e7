/*
 * Drives EditPanel started for one folder of the external volume, against PNG files in a stub
 * media store: each image becomes a thumbnail showing size, selection and date, a click toggles it
 * in the image list, a long click shares it, and check-all and uncheck-all act after a
 * confirmation.
 */
package net.renvevan.android.flickwallnet;

import static net.renvevan.android.flickwallnet.MainPanelTest.dialog;
import static net.renvevan.android.flickwallnet.MainPanelTest.press;
import static net.renvevan.android.flickwallnet.MainPanelTest.shown;
import static net.renvevan.android.flickwallnet.MainPanelTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.gui.ClickItem;
import net.renvevan.android.stubs.MediaStoreStub;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** EditPanel as MainPanel starts it for one folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPanelTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  @Before public void store() { MediaStoreStub.Install(); }
  /**
   * Starts the panel with the folder name and the external flag, run through its lifecycle by
   * setup().
   */
  private ActivityController<EditPanel> edit(String folder) {
    return Robolectric.buildActivity(EditPanel.class, new Intent(app, EditPanel.class)
      .putExtra(Config.EDIT_PANEL_GROUP, folder).putExtra(Config.EDIT_PANEL_EXTERNAL, true)).setup();
  }
  /**
   * Writes a blank 40x30 PNG and registers it under the folder Cam, returning its content uri.
   */
  private Uri image(String name) throws Exception {
    final File f = tmp.newFile(name + ".png");
    try (FileOutputStream o = new FileOutputStream(f)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
    }
    return MediaStoreStub.AddImage(app, true, "Cam", f);
  }
  /** How many images of the folder are in the list. */
  private int selected() {
    // Counts the temp folder's files whose path has an entry in the list under filename.
    final ImageListService.Connection c = new ImageListService.Connection(app);
    int n = 0;
    for (File f : tmp.getRoot().listFiles()) if (c.ThisInterface("filename", f.getPath()) != null) n++;
    return n;
  }

  @Test public void thumbnailsToggleShareAndCheckAll() throws Exception {
    final Uri a = image("a");
    image("b");
    final ActivityController<EditPanel> ctl = edit("Cam");
    final EditPanel p = ctl.get();
    // The thumbnails take the ids 1 and 2 and may appear later, so this polls until both are
    // ClickItems.
    until(() -> p.findViewById(1) instanceof ClickItem && p.findViewById(2) instanceof ClickItem);
    final ClickItem first = p.findViewById(1);
    // Dividing by 1000 and multiplying back drops the milliseconds, e.g. 1234567 ms becomes
    // 1234000, to match the date the thumbnail shows.
    final long added = new File(tmp.getRoot(), "a.png").lastModified() / 1000 * 1000;
    assertEquals("|40x30|Not selected|" + DateTime.GetSQLDate(added) + "\na", shown(first));
    // the texts stand under the thumbnail, as wide as the cell
    assertEquals(first.getWidth() - 2 * first.getPaddingLeft(), first.getChildAt(1).getWidth());
    first.performClick();
    assertTrue(shown(first).startsWith("|40x30|Selected|"));
    assertEquals(1, selected());
    first.performClick();
    assertEquals(0, selected());
    // A long click starts an ACTION_SEND whose data is the image's content uri.
    first.performLongClick();
    final Intent share = shadowOf(p).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(a, share.getData());
    // Check-all and uncheck-all each ask first; after the positive button the list holds both
    // images, then none, and the dialog closes.
    p.findViewById(R.id.eid_all_check).performClick();
    press(AlertDialog.BUTTON_POSITIVE);
    until(() -> selected() == 2 && !dialog().isShowing());
    until(() -> p.findViewById(2) != null && shown(p.findViewById(2)).startsWith("|40x30|Selected|"));
    p.findViewById(R.id.eid_all_uncheck).performClick();
    press(AlertDialog.BUTTON_POSITIVE);
    until(() -> selected() == 0 && !dialog().isShowing());
    ctl.destroy();
  }

  @Test public void folderWithoutImagesSaysSoAndCloses() throws Exception {
    final ActivityController<EditPanel> ctl = edit("None");
    // A folder name without images shows this message, and its positive button finishes the panel.
    assertEquals("This folder has no image.", shadowOf(dialog()).getMessage().toString());
    press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(ctl.get().isFinishing());
    ctl.destroy();
  }
}
