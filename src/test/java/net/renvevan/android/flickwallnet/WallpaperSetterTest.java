package net.renvevan.android.flickwallnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static net.renvevan.android.flickwallnet.WallpaperSetter.Type.*;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.Variant;
import net.renvevan.android.stubs.MediaStoreStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/** The size-adjustment rules on the 320x470 display: wallpaper size, where the picture lands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperSetterTest.Wallpaper.class)
public class WallpaperSetterTest {
  static final int R = Color.RED, G = Color.GREEN, B = Color.BLUE, K = Color.BLACK;
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Keeps a copy of the wallpaper set, which the app recycles right after. */
  @Implements(WallpaperManager.class)
  public static class Wallpaper extends ShadowWallpaperManager {
    static volatile Bitmap set;
    @Implementation
    @Override protected int setBitmap(Bitmap b, Rect r, boolean backup, int which) {
      set = b.copy(Bitmap.Config.ARGB_8888, false);
      return super.setBitmap(b, r, backup, which);
    }
  }
  public static final class Owner extends Scope.Activity {
    @Override protected void onCreate(Variant.Interface saved, Variant.Interface start) {}
  }

  /** Adds a w x h picture to the media store: red, blue top and green left quarters; stored
   * turned back by orientation, which the media store records. */
  static Uri Image(Context c, File f, int w, int h, int orientation) throws Exception {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    final Canvas cv = new Canvas(b);
    final Paint p = new Paint();
    cv.drawColor(R);
    p.setColor(G);
    cv.drawRect(0, 0, w / 4f, h, p);
    p.setColor(B);
    cv.drawRect(0, 0, w, h / 4f, p);
    final Matrix m = new Matrix();
    m.postRotate(-orientation);
    b = Bitmap.createBitmap(b, 0, 0, w, h, m, false);
    try (FileOutputStream o = new FileOutputStream(f)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
    return MediaStoreStub.AddImage(c, true, "test", f, orientation);
  }
  /** Checks the wallpaper set: its size, then each (x, y, colour). */
  static void Pixels(int w, int h, int... xyc) {
    final Bitmap b = Wallpaper.set;
    assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    for (int i = 0; i < xyc.length; i += 3) {
      assertEquals(xyc[i] + "," + xyc[i + 1], xyc[i + 2], b.getPixel(xyc[i], xyc[i + 1]));
    }
  }

  private void m_set(int w, int h, int orientation, final WallpaperSetter.Type t) throws Exception {
    MediaStoreStub.Install();
    final Uri u = Image(RuntimeEnvironment.getApplication(), tmp.newFile(), w, h, orientation);
    final WallpaperSetter.Error[] e = { null };
    Wallpaper.set = null;
    final ActivityController<Owner> ac = Robolectric.buildActivity(Owner.class).setup();
    ac.get().NewContextTask(new Task() {
      @Override public void onTask(Task.Status st) {
        e[0] = new WallpaperSetter(new MyLog(st.Scope()), st, u, t).Adjust();
      }
    }).Wait();
    ac.destroy();
    assertNull(e[0]);
  }

  @Test public void originalSizeClipsAndCentresWithoutScaling() throws Exception {
    // rows 65..535 of the picture at x 60
    m_set(200, 600, 0, ORIGINAL_SIZE);
    Pixels(320, 470,
      30, 200, K, 200, 40, B, 200, 100, R, 80, 300, G, 290, 300, K);
  }

  @Test public void noBlankFillsTheDisplayHeight() throws Exception {
    // wide: scaled to the display height
    m_set(640, 300, 0, NO_BLANK);
    Pixels(1003, 470,
      600, 50, B, 600, 300, R, 100, 300, G);
    // tall: the middle 100x147 fills the display (the blue top is cut)
    m_set(100, 400, 0, NO_BLANK);
    Pixels(320, 470,
      200, 10, R, 40, 200, G, 200, 460, R);
  }

  @Test public void allInScreenFitsTheWholePictureInside() throws Exception {
    m_set(640, 300, 0, ALL_IN_SCREEN);
    Pixels(320, 470,
      200, 100, K, 200, 170, B, 200, 250, R, 40, 250, G, 200, 400, K);
  }

  @Test public void automaticScalesTallUprightPicturesToTheDisplayHeight() throws Exception {
    // stored 940x100 with orientation 90: upright 100x940, scaled whole to 50x470
    m_set(100, 940, 90, AUTOMATIC_SIZE_ADJUSTMENT);
    Pixels(50, 470,
      30, 50, B, 30, 300, R, 5, 300, G);
  }
}
