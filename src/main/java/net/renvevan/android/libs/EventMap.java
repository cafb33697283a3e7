package net.renvevan.android.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A receiver that starts its service with the action it received, for each mapped action whose
 * filter lets it pass.
 */
public class EventMap extends BroadcastReceiver {
  /** Decides whether a received action goes on to the service. */
  public interface Filter {
    boolean onEventFilter(StartAction received);
  }
  /** One action handed to the service, with an optional filter. */
  static public class Mapping {
    private final String m_action;
    private final Filter m_filter;
    public Mapping(String action) { this(action, null); }
    public Mapping(String action, Filter filter) {
      m_action = action;
      m_filter = filter;
    }
  }

  private final Class<?> m_service;
  private final Mapping[] m_mappings;

  protected EventMap(Class<?> service, Mapping... mappings) {
    m_service = service;
    m_mappings = mappings;
  }

  /**
   * Registers this receiver at run time for all its actions (some system broadcasts, such as
   * SCREEN_ON and SCREEN_OFF, reach only such receivers). Registered from a Scope.Service, it is
   * unregistered when that service is destroyed.
   */
  public void Register(final Context context) {
    final IntentFilter f = new IntentFilter();
    for (Mapping m : m_mappings) f.addAction(m.m_action);
    if (Build.VERSION.SDK_INT >= 33) {
      context.registerReceiver(this, f, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(this, f);
    }
    if (context instanceof Scope.Service) {
      ((Scope.Service)context).Scope().Register(new Scope.Destructor() {
        @Override public void onDestructor(Context c) { context.unregisterReceiver(EventMap.this); }
      });
    }
  }

  /**
   * The first mapping of the received action decides; an action without a mapping is ignored.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if (action == null) return;
    for (Mapping m : m_mappings) {
      if (action.equals(m.m_action)) {
        if (m.m_filter == null
            || m.m_filter.onEventFilter(new StartAction(context, intent, false))) {
          new StartAction(context, m_service, action).Start();
        }
        return;
      }
    }
  }
}
