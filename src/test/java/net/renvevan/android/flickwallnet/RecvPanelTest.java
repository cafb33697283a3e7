package net.renvevan.android.flickwallnet;

import static net.renvevan.android.flickwallnet.MainPanelTest.dialog;
import static net.renvevan.android.flickwallnet.MainPanelTest.press;
import static net.renvevan.android.flickwallnet.MainPanelTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.renvevan.android.libs.Variant;
import net.renvevan.android.stubs.MediaStoreStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Registering a shared image (RecvPanel, ACTION_SEND image/*) in the image list. */
@RunWith(RobolectricTestRunner.class)
public class RecvPanelTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private final ImageListService.Connection c = new ImageListService.Connection(app);

  @Before public void store() { MediaStoreStub.Install(); }

  /** Shares u with RecvPanel; returns the result message after closing it with OK. */
  private String share(Uri u) throws Exception {
    final Intent i = new Intent(Intent.ACTION_SEND).setClass(app, RecvPanel.class).setType("image/*");
    // With a null uri the intent carries no stream extra at all.
    if (u != null) i.putExtra(Intent.EXTRA_STREAM, u);
    // The latest dialog outlives earlier shares, so the wait only accepts a dialog that is newer
    // than this one.
    final AlertDialog before = dialog();
    final ActivityController<RecvPanel> ac = Robolectric.buildActivity(RecvPanel.class, i).setup();
    until(() -> dialog() != before && shadowOf(dialog()).getMessage() != null);
    final String m = shadowOf(dialog()).getMessage().toString();
    press(AlertDialog.BUTTON_POSITIVE);
    assertTrue(ac.get().isFinishing());
    ac.destroy();
    return m;
  }

  @Test public void registersOnceThenReportsRegistered() throws Exception {
    final File f = tmp.newFile("shared.png");
    // The stub stores lastModified divided by 1000, so 5000000 ms becomes the filetime 5000 that
    // is checked below.
    f.setLastModified(5000000L);
    final Uri u = MediaStoreStub.AddImage(app, true, "Shared", f);
    assertEquals(app.getString(R.string.dlg_register_ok), share(u));
    final Variant.Interface r = c.ThisInterface("filename", f.getAbsolutePath());
    assertEquals(5000L, r.Get("filetime", 0L));
    // A registered image gets an rndord of 0 or more, so it takes part in the random order.
    assertTrue(r.Get("rndord", -1) >= 0);
    // Sharing the same file again reports that it is already registered and adds no second entry.
    assertEquals(app.getString(R.string.dlg_register_exist), share(u));
    assertEquals(1, c.NewInterface("filename").Size());
  }

  @Test public void unknownImageIsNotRegistered() throws Exception {
    // The stub store is empty, so id 9 matches no image; both this and a missing uri must fail and
    // store nothing.
    assertEquals(app.getString(R.string.dlg_register_fail),
      share(Uri.parse("content://media/external/images/media/9")));
    assertEquals(app.getString(R.string.dlg_register_fail), share(null));
    assertEquals(0, c.NewInterface("filename").Size());
  }
}
