package net.renvevan.android.libs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

/**
 * A repeating alarm that broadcasts its action to its receiver class.
 */
public class TimerAction {
  private final Scope m_scope;
  private final Class<?> m_receiver;
  private final String m_action;
  private long m_first;
  private long m_repeat;

  protected TimerAction(Scope scope, Class<?> receiver, String action) {
    m_scope = scope;
    m_receiver = receiver;
    m_action = action;
  }

  /** The context of the scope, or null once it is gone. */
  public Context Context() { return m_scope.Context(); }

  /** The delay of the first alarm and the period after it, in ms. */
  protected void SetIntervals(long first, long repeat) {
    m_first = first;
    m_repeat = repeat;
  }
  /**
   * Schedules the repeating alarm (in elapsed time, without waking the device); it replaces one
   * scheduled before.
   */
  protected void Repeat() {
    m_alarm().setRepeating(AlarmManager.ELAPSED_REALTIME,
      SystemClock.elapsedRealtime() + m_first, m_repeat, m_pending());
  }
  /** Cancels the alarm; nothing happens when none is scheduled. */
  public void Stop() {
    m_alarm().cancel(m_pending());
  }

  // ---- local method start ---------------------------------------
  private AlarmManager m_alarm() {
    return (AlarmManager)Context().getSystemService(Context.ALARM_SERVICE);
  }
  private PendingIntent m_pending() {
    return new StartAction(Context(), m_receiver, m_action).Pending();
  }
}
