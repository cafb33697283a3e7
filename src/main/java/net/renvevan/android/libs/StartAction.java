package net.renvevan.android.libs;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;

/**
 * An Intent with the means to start it: an activity, a service (start, bind, stop) or a
 * broadcast to a receiver, chosen by the class of its component.
 */
public class StartAction {
  /** The key under which ThisInterface() gives the intent's data Uri. */
  public static final String DATA = "net.renvevan.android.libs.StartAction.DATA";

  private final Context m_context;
  private final Intent m_intent;

  public StartAction(Context context, Class<?> cls) {
    m_context = context;
    m_intent = new Intent(context, cls);
  }
  public StartAction(Context context, Class<?> cls, String action) {
    this(context, cls);
    m_intent.setAction(action);
  }
  public StartAction(Context context, String action, String category) {
    m_context = context;
    m_intent = new Intent(action).addCategory(category);
  }
  /**
   * Wraps a received intent; with copy it wraps a copy of it instead.
   */
  StartAction(Context context, Intent intent, boolean copy) {
    m_context = context;
    m_intent = copy ?new Intent(intent) :intent;
  }

  public Context Context() { return m_context; }
  Intent Intent() { return m_intent; }

  private Class<?> m_target() {
    if (m_intent.getComponent() == null) return null;
    try {
      return Class.forName(m_intent.getComponent().getClassName());
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /**
   * Starts the service, sends the broadcast to the receiver, or else starts the activity.
   */
  public StartAction Start() {
    final Class<?> c = m_target();
    if (c != null && Service.class.isAssignableFrom(c)) {
      m_context.startService(m_intent);
    } else if (c != null && BroadcastReceiver.class.isAssignableFrom(c)) {
      m_context.sendBroadcast(m_intent);
    } else {
      if (!(m_context instanceof android.app.Activity)) {
        m_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      m_context.startActivity(m_intent);
    }
    return this;
  }
  public StartAction Start(ServiceConnection connection) {
    m_context.bindService(m_intent, connection, Context.BIND_AUTO_CREATE);
    return this;
  }
  public StartAction Stop(ServiceConnection connection) {
    if (connection != null) m_context.unbindService(connection);
    return this;
  }
  public StartAction Stop() {
    m_context.stopService(m_intent);
    return this;
  }

  public StartAction TypeAndData(String mime_type, Uri data) {
    m_intent.setDataAndType(data, mime_type);
    return this;
  }

  /**
   * Writes extras into the intent when Finish() is called.
   */
  public Variant.PutInterface PutInterface() {
    return new Variant.BundleInterface(new Bundle()) {
      @Override public void Finish() { m_intent.putExtras(m_bundle); }
    };
  }

  /**
   * The intent's extras, with its data Uri under DATA.
   */
  Variant.Interface ThisInterface() {
    final Bundle b = (m_intent.getExtras() == null) ?new Bundle() :m_intent.getExtras();
    if (m_intent.getData() != null) b.putParcelable(DATA, m_intent.getData());
    return new Variant.BundleInterface(b);
  }

  /**
   * A PendingIntent (immutable) of the kind Start() would use.
   */
  public PendingIntent Pending() {
    final Class<?> c = m_target();
    final int f = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    if (c != null && Service.class.isAssignableFrom(c)) {
      return PendingIntent.getService(m_context, 0, m_intent, f);
    }
    if (c != null && BroadcastReceiver.class.isAssignableFrom(c)) {
      return PendingIntent.getBroadcast(m_context, 0, m_intent, f);
    }
    return PendingIntent.getActivity(m_context, 0, m_intent, f);
  }
}
