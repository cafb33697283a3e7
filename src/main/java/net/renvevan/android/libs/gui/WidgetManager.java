package net.renvevan.android.libs.gui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import net.renvevan.android.libs.StartAction;

/**
 * Home-screen widgets: the provider that hands updates to a service, and the views pushed to
 * every widget of a provider.
 */
final public class WidgetManager {
  private WidgetManager() {}

  /**
   * A widget provider that starts its service with ACTION_APPWIDGET_UPDATE whenever widgets are
   * to be updated; the service draws them.
   */
  public static class Provider extends AppWidgetProvider {
    private final Class<?> m_service;
    protected Provider(Class<?> service) { m_service = service; }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
      new StartAction(context, m_service, AppWidgetManager.ACTION_APPWIDGET_UPDATE).Start();
    }
  }

  /**
   * Views built from a layout and changed here, then pushed to every widget of the provider.
   */
  public static class Modifier {
    private final Context m_context;
    private final Class<?> m_provider;
    private final RemoteViews m_views;

    protected Modifier(Context context, Class<?> provider, int layout) {
      m_context = context;
      m_provider = provider;
      m_views = new RemoteViews(context.getPackageName(), layout);
    }

    protected Context Context() { return m_context; }
    protected void SetImage(int view_id, int drawable_id) {
      m_views.setImageViewResource(view_id, drawable_id);
    }
    /** A tap on the view sends the pending intent. */
    protected void SetClick(int view_id, PendingIntent pending) {
      m_views.setOnClickPendingIntent(view_id, pending);
    }
    /** Replaces the views of every widget of the provider by these. */
    public void UpdateWidget() {
      final AppWidgetManager m = AppWidgetManager.getInstance(m_context);
      final int[] ids = m.getAppWidgetIds(new ComponentName(m_context, m_provider));
      if (ids != null && ids.length > 0) m.updateAppWidget(ids, m_views);
    }
  }
}
