package net.renvevan.android.libs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers: the current time in ms and its SQL-style text.
 */
final public class DateTime {
  private DateTime() {}
  static public long GetTime() { return System.currentTimeMillis(); }
  /**
   * Formats a time in ms as "yyyy-MM-dd HH:mm:ss" in the local time zone.
   */
  static public String GetSQLDate(long time_ms) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time_ms));
  }
}
