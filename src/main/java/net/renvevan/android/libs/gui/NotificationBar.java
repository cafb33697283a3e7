package net.renvevan.android.libs.gui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * One status-bar entry, known by its id. The fields set here (and tickerText) are posted by
 * FlushModification(activity); FlushModification() removes the entry.
 */
public class NotificationBar extends android.app.Notification {
  /** The channel every entry is posted on (SDK 26+), named after the application. */
  static final String CHANNEL_ID = "status";

  private final Context m_context;
  private final int m_id;
  private int m_title;
  private String m_description;

  protected NotificationBar(Context context, int id) {
    m_context = context;
    m_id = id;
  }

  protected Context Context() { return m_context; }
  protected String GetString(int id) { return m_context.getString(id); }
  /** Adds flags (FLAG_*) to the entry. */
  protected void Flag(int flag) { flags |= flag; }
  @SuppressWarnings("deprecation")
  protected void Icon(int drawable_id) { icon = drawable_id; }
  protected void Title(int string_id) { m_title = string_id; }
  protected void Description(String text) { m_description = text; }

  /**
   * Posts the entry, or updates the one with the same id; a tap opens the activity.
   */
  @SuppressWarnings("deprecation")
  protected void FlushModification(Class<?> activity) {
    final NotificationManager nm = m_manager();
    final Builder b;
    if (Build.VERSION.SDK_INT >= 26) {
      nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
        m_context.getApplicationInfo().loadLabel(m_context.getPackageManager()),
        NotificationManager.IMPORTANCE_LOW));
      b = new Builder(m_context, CHANNEL_ID);
    } else {
      b = new Builder(m_context);
    }
    b.setSmallIcon(icon).setTicker(tickerText).setContentText(m_description)
      .setContentIntent(PendingIntent.getActivity(m_context, 0,
        new Intent(m_context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    if (m_title != 0) b.setContentTitle(m_context.getString(m_title));
    final android.app.Notification n = b.build();
    n.flags |= flags;
    nm.notify(m_id, n);
  }
  /** Removes the entry. */
  protected void FlushModification() {
    m_manager().cancel(m_id);
  }

  // ---- local method start ---------------------------------------
  private NotificationManager m_manager() {
    return (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
