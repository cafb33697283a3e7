/*
 * Tests of the image list store and the media store lookups around it, each run with the media
 * store stub installed. setUp adds three empty png files, so list index 0, 1 and 2 map to a, b and
 * c, and it keeps their content uris in that order. The helpers turn an index into the stored file
 * path, put an image into the list with a given time, and collect the filename of every row of an
 * array result. The folder-count test reuses the polling and screen-text helpers of MainPanelTest.
 */
package net.renvevan.android.flickwallnet;

import static net.renvevan.android.flickwallnet.MainPanelTest.shown;
import static net.renvevan.android.flickwallnet.MainPanelTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renvevan.android.libs.Scope;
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
import org.robolectric.android.controller.ServiceController;

/** The image list store (ImageListService over ContentModule) and the media store access. */
@RunWith(RobolectricTestRunner.class)
public class ImageListServiceTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Opened again for each test in setUp; the last check of the store test opens a second one to
   * show that entries outlive the connection that wrote them.
   */
  private ImageListService.Connection c;
  private final List<Uri> uris = new ArrayList<Uri>();

  /** Trip (external): a.png, b.png; Ring (internal): c.png. */
  @Before public void setUp() throws Exception {
    MediaStoreStub.Install();
    c = new ImageListService.Connection(app);
    for (String n : new String[] { "a", "b", "c" }) {
      final File f = tmp.newFile(n + ".png");
      // The flag puts a and b on the external volume under Trip and c on the internal volume under
      // Ring, which the folder counts later rely on.
      uris.add(MediaStoreStub.AddImage(app, !n.equals("c"), n.equals("c") ? "Ring" : "Trip", f));
    }
  }
  /**
   * The path string resolved from the uri is the same "filename" key that the store lookups and
   * NextImage results use.
   */
  private String path(int i) { return ImageListService.UriMediaFileNameString(app, uris.get(i)); }
  private void select(int i, long time) {
    // The time given here is what the date orders sort by: nextImageFollowsEachOrder gives a, b
    // and c the times 30, 10 and 20.
    ImageListService.PutFileInfo(c, null, new ImageListService.ExtraInfo("", time), path(i)).Finish();
  }
  private static List<String> files(Variant.Array.Interface a) {
    final List<String> l = new ArrayList<String>();
    // MoveFirst() is false on an empty result, which leaves the list empty; otherwise each row
    // adds its filename, or "" if it has none.
    if (a.MoveFirst()) do l.add(a.Variant(0).Get("filename", "")); while (a.MoveNext());
    return l;
  }

  @Test public void storeFindsOrCreatesSortsAndDeletes() {
    // NewInterface with a filename finds or creates the entry; a new entry has no rndord, so the
    // default -1 comes back.
    final Variant.Interface a = c.NewInterface("filename", "/a");
    assertEquals(-1, a.Get("rndord", -1));
    a.PutInterface().Put("filetime", 5L).Put("rndord", 3).Finish();
    // Asking again for "/a" must return the same _id: the entry is found, not made a second time.
    assertEquals(a.Get("_id", 0L), c.NewInterface("filename", "/a").Get("_id", -1L));
    assertEquals(3, c.ThisInterface("filename", "/a").Get("rndord", -1));
    c.NewInterface("filename", "/b").PutInterface().Put("filetime", 9L).Finish();
    c.NewInterface("filename", "/c").PutInterface().Put("filetime", 7L).Finish();
    // ThisInterface only looks up, so an unknown filename gives null and nothing is created.
    assertNull(c.ThisInterface("filename", "/d"));
    // The times a=5, b=9 and c=7 give a, c, b ascending and b, c, a descending.
    assertEquals(List.of("/a", "/c", "/b"), files(c.NewInterface("filetime", null, null, true)));
    assertEquals(List.of("/b", "/c", "/a"), files(c.NewInterface("filetime", null, null, false)));
    // Only /a was given an rndord, and a sort by rndord lists only /a, so entries without the key
    // are left out.
    assertEquals(List.of("/a"), files(c.NewInterface("rndord", null, null, false)));
    assertEquals(0, c.NewInterface("none").Size());
    c.DeleteInterface(c.ThisInterface("filename", "/c"));
    // A null entry must be accepted without an exception.
    c.DeleteInterface(null);
    assertNull(c.ThisInterface("filename", "/c"));
    assertEquals(List.of("/a", "/b"), files(new ImageListService.Connection(app).NewInterface("filename")));
  }

  /** The folder rows count the images of each folder and those in the list. */
  @Test public void mainPanelCountsSelectedImagesPerFolder() throws Exception {
    // Only b (index 1) goes into the list, so Trip should show 1 of 2 and Ring 0 of 1.
    select(1, 0);
    new Config(app).IsCountImage().Checked(true);
    final Intent si = new Intent(app, EventModule.class);
    final ServiceController<EventModule> sc = Robolectric.buildService(EventModule.class, si).create();
    // Robolectric does not start a bound service on its own; this hands the service's binder to
    // the panel's bindService call.
    shadowOf(app).setComponentNameAndServiceForBindService(
      new ComponentName(app, EventModule.class), sc.get().onBind(si));
    final ActivityController<MainPanel> ac = Robolectric.buildActivity(MainPanel.class).setup();
    // The folder rows are filled asynchronously, so the check is polled rather than made once.
    until(() -> {
      final LinearLayout l = ac.get().findViewById(R.id.cfg_group_list);
      final String rows = l == null ? "" : shown(l);
      return rows.contains("|Trip (external)|1/2") && rows.contains("|Ring (internal)|0/1");
    });
    ac.destroy();
    sc.destroy();
  }

  /** NextImage.Get walks the list in each order and finds each image's uri. */
  @Test public void nextImageFollowsEachOrder() {
    final Config cfg = new Config(app);
    final MyLog log = new MyLog(new Scope(app));
    // Before anything is selected the list is empty and Get reports NO_IMAGE.
    assertEquals(ImageListService.NextImage.Error.NO_IMAGE, ImageListService.NextImage.Get(log, cfg).error);
    final long[] times = { 30, 10, 20 };
    for (int i = 0; i != 3; i++) select(i, times[i]);
    final List<Integer> rnd = new ArrayList<Integer>(List.of(0, 1, 2));
    // Sorting by descending rndord gives the order that the random setting (index 2) should
    // follow.
    rnd.sort((x, y) -> c.ThisInterface("filename", path(y)).Get("rndord", 0)
      - c.ThisInterface("filename", path(x)).Get("rndord", 0));
    // Order 0 is oldest first: b(10), c(20), a(30) gives 1, 2, 0. Order 1 is newest first: 0, 2,
    // 1.
    final List<List<Integer>> orders = List.of(List.of(1, 2, 0), List.of(0, 2, 1), rnd);
    for (int o = 0; o != 3; o++) {
      cfg.OrderType().Index(o);
      for (int i : orders.get(o)) {
        // Each Get call moves to the next image; it must return both the path and the matching
        // content uri.
        final ImageListService.NextImage n = ImageListService.NextImage.Get(log, cfg);
        assertEquals(path(i), n.image_file_name);
        assertEquals(uris.get(i), n.image_uri);
      }
    }
  }

  /** SourceImage.GetGroup over both volumes, with the legacy list's selection. */
  @Test public void sourceImageCountsPerFolderWithSelected() {
    final Scope s = new Scope(app);
    // a is selected only through the legacy list table, not through ImageListService.
    new ImageListTable(s).AppendFileURI(uris.get(0));
    final Map<String, SourceImage.Group> g = new HashMap<String, SourceImage.Group>();
    for (SourceImage.Group x : new SourceImage(s).GetGroup(null, true, null)) g.put(x.group, x);
    assertEquals(2, g.size());
    // Trip has 2 images with 1 selected (a), and Ring has 1 with none.
    assertEquals(List.of(2, 1, 1, 0), List.of(g.get("Trip").count, g.get("Trip").selected,
      g.get("Ring").count, g.get("Ring").selected));
    s.onDestroy(true);
  }
}
