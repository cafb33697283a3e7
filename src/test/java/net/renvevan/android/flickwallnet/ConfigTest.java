/*
 * Checks Config through fresh instances over one application, so what one stores the next reads
 * back: the defaults, the interval counter's countdown and refill, its remaining-time text, the
 * wrapping order index, and activity-scoped tasks on worker and main threads.
 */
package net.renvevan.android.flickwallnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.Variant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings rules of Config, through the library's Package and properties, and its tasks. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * A fresh store reads not activated with the icon on; after Running is checked and the order set
   * to index 2, a new Config reads activated, icon on, toast off and RANDOM.
   */
  @Test public void settingsPersistAndDefaultsApply() {
    final Config c = new Config(app);
    assertFalse(c.Activated());
    assertTrue(c.Icon(null).Checked());
    c.Running(null).Checked(true);
    c.OrderType().Index(2);
    final Config d = new Config(app);
    assertTrue(d.Activated() && d.DisplayIcon());
    assertFalse(d.DisplayToast());
    assertEquals(Config.OrderType.RANDOM, d.OrderType().Value());
  }

  @Test public void newIntervalRefillsTheCounterWhichCountsDown() {
    final int[] told = { -1 };
    // Index 6 is reported to the listener and gives a one-hour interval with a rest of 3; two
    // calls to IntervalCounterActivated then say false, the third says true and the rest is 3
    // again, while a rest forced to 0 activates at once and stays 0.
    new Config(app).IntervalCounter(i -> told[0] = i).Index(6);
    assertEquals(6, told[0]);
    final Config c = new Config(app);
    assertEquals(3, c.IntervalCounterRest());
    assertEquals(3600000L, c.IntervalCounter(null).Value().interval);
    assertFalse(c.IntervalCounterActivated());
    assertFalse(c.IntervalCounterActivated());
    assertTrue(c.IntervalCounterActivated());
    assertEquals(3, c.IntervalCounterRest());
    c.IntervalCounterRest(0);
    assertTrue(c.IntervalCounterActivated());
    assertEquals(0, c.IntervalCounterRest());
  }

  @Test public void remainTextCountsToTheWindowEnd() {
    final Config c = new Config(app);
    c.IntervalCounter(null).Index(6);
    final long start = c.Get(Config.STATUS_INTERVAL_COUNTER_START, 0L);
    // The window ends 3 × 3600000 ms after the stored start; 5405000 ms before that reads as 1 h
    // 30 min 5 s, and once past the end the text is empty.
    assertEquals(app.getString(R.string.cfg_remain_time, 1L, 30L, 5L),
      c.IntervalCounterRemainText(start + 3 * 3600000L - 5405000L));
    assertEquals("", c.IntervalCounterRemainText(start + 3 * 3600000L + 1000L));
  }

  @Test public void orderIndexWrapsAndRestartsOnNewOrder() {
    final Config c = new Config(app);
    // A count of 2 gives 0, 1, 0; after two calls with 5, a count of 2 gives 0 again, and so does
    // a change of order type.
    assertEquals(0, c.NextOrderIndex(2));
    assertEquals(1, c.NextOrderIndex(2));
    assertEquals(0, c.NextOrderIndex(2));
    c.NextOrderIndex(5);
    c.NextOrderIndex(5);
    assertEquals(0, c.NextOrderIndex(2));
    c.NextOrderIndex(2);
    c.OrderType().Index(1);
    assertEquals(0, c.NextOrderIndex(2));
  }

  public static final class Owner extends Scope.Activity {
    @Override protected void onCreate(Variant.Interface saved, Variant.Interface start) {}
  }

  /**
   * Pumps the main looper for up to 500 rounds with 10 ms pauses, then fails unless the flag was
   * set.
   */
  private static void m_idle_until(boolean[] flag) throws InterruptedException {
    for (int i = 0; i < 500 && !flag[0]; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(flag[0]);
  }

  @Test public void tasksRunOnTheirThreadsAndStopWithCancelOrOwner() throws Exception {
    final ActivityController<Owner> ac = Robolectric.buildActivity(Owner.class).setup();
    final Thread[] where = new Thread[2];
    final boolean[] done = new boolean[1], ended = new boolean[2];
    ac.get().NewThreadTask(new Task() {
      @Override public void onTask(Status st) {
        where[0] = Thread.currentThread();
        // The inner task runs on the main thread while Wait holds the worker, so the outer task
        // can finish only while the test idles the main looper.
        st.NewContextTask(new Task() {
          @Override public void onTask(Status s) { where[1] = Thread.currentThread(); }
        }).Wait();
        done[0] = true;
      }
    }).Async();
    m_idle_until(done);
    assertNotSame(Looper.getMainLooper().getThread(), where[0]);
    assertSame(Looper.getMainLooper().getThread(), where[1]);
    final Task.Controller[] loops = new Task.Controller[2];
    for (int i = 0; i != 2; i++) {
      final int n = i;
      loops[i] = ac.get().NewThreadTask(new Task() {
        @Override public void onTask(Status st) {
          while (st.Continue()) Task.Status.Sleep();
          ended[n] = true;
        }
      }).Async();
    }
    Thread.sleep(100);
    // CancelWait returns only once the cancelled loop has ended, while the other loop keeps
    // running until the activity that owns it is destroyed.
    loops[0].CancelWait();
    assertTrue(ended[0]);
    assertFalse(ended[1]);
    ac.destroy();
    for (int i = 0; i < 100 && !ended[1]; i++) Thread.sleep(10);
    assertTrue(ended[1]);
  }
}
