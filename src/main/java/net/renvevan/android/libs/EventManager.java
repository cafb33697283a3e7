package net.renvevan.android.libs;

import android.content.Intent;
import android.os.IBinder;

/**
 * A service driven by the intents it receives: each start command and each bind reaches
 * onEvent, with the intent being handled readable through Event().
 */
public abstract class EventManager extends Scope.Service {
  private StartAction m_action;

  /**
   * Handles one intent. For a bind (bind == true) the binder returned is the one handed to the
   * client; for a start command the result is ignored.
   */
  public abstract android.os.IBinder onEvent(StartAction action, boolean bind);
  /** Called once when the service is created. */
  protected abstract void onEventRun();
  /** Called once when the service is destroyed, before its scope ends. */
  protected abstract void onEventEnd();

  /** True if the intent being handled carries this action. */
  protected boolean Event(String action) {
    final StartAction sa = m_action;
    return sa != null && action != null && action.equals(sa.Intent().getAction());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    onEventRun();
  }
  @Override
  public void onDestroy() {
    onEventEnd();
    super.onDestroy();
  }
  /**
   * A restart without an intent (after the service was killed) reaches no onEvent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int start_id) {
    if (intent != null) m_event(intent, false);
    return START_STICKY;
  }
  @Override
  public IBinder onBind(Intent intent) {
    return m_event(intent, true);
  }

  // ---- local method start ---------------------------------------
  /** The intent stays current while onEvent runs; the one before it is restored afterwards. */
  private IBinder m_event(Intent intent, boolean bind) {
    final StartAction before = m_action;
    m_action = new StartAction(this, intent, false);
    try {
      return onEvent(m_action, bind);
    } finally {
      m_action = before;
    }
  }
}
