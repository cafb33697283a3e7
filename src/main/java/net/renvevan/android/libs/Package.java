package net.renvevan.android.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * The settings of an application, kept in a SharedPreferences file of the given name, and the
 * facts about the application itself.
 */
public abstract class Package {
  /** The key under which UpdateVersion() keeps the version code last run. */
  static final String VERSION_KEY = "libs_version";
  private static final String LOG_TAG = "libs";

  private final Context m_context;
  private final SharedPreferences m_preferences;

  /** What the about dialog shows. */
  public interface Description {
    int AppNameID();
    int AppIconID();
    /** An xml resource of update entries, newest first. */
    int AppUpdateListID();
  }

  /** Several values written at once by PutFinish(). */
  public final class Editor {
    private final SharedPreferences.Editor m_editor = m_preferences.edit();
    private Editor() {}
    public Editor Put(String key, long value) {
      m_editor.putLong(key, value);
      return this;
    }
    public Editor Put(String key, int value) {
      m_editor.putInt(key, value);
      return this;
    }
    public void PutFinish() { m_editor.apply(); }
  }

  protected Package(Context context, String name) {
    m_context = context;
    m_preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  public abstract Description NewDescription();

  public Context Context() { return m_context; }

  static public String GetName(Context context) { return context.getPackageName(); }
  /** True when the application is built debuggable. */
  static public boolean GetDebug(Context context) {
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }
  public boolean GetDebug() { return GetDebug(m_context); }
  static public void Debug(String text) { Log.d(LOG_TAG, text); }

  static public Display SystemDisplay(Context context) {
    return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  }

  /** Records the version code of the running application in the settings. */
  public void UpdateVersion() {
    try {
      Put(VERSION_KEY, m_context.getPackageManager()
        .getPackageInfo(m_context.getPackageName(), 0).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      Debug("no package info : " + e);
    }
  }

  public int Get(String key, int default_value) { return m_preferences.getInt(key, default_value); }
  public long Get(String key, long default_value) { return m_preferences.getLong(key, default_value); }
  public boolean Get(String key, boolean default_value) {
    return m_preferences.getBoolean(key, default_value);
  }
  /** Each Put stores at once and returns the value stored. */
  public int Put(String key, int value) {
    m_preferences.edit().putInt(key, value).apply();
    return value;
  }
  public long Put(String key, long value) {
    m_preferences.edit().putLong(key, value).apply();
    return value;
  }
  public boolean Put(String key, boolean value) {
    m_preferences.edit().putBoolean(key, value).apply();
    return value;
  }
  protected Editor m_put() { return new Editor(); }
  protected String[] GetStringArray(int id) { return m_context.getResources().getStringArray(id); }
}
