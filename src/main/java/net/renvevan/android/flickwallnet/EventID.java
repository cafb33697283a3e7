/*
 * Intent action strings, each EVENT_BASE plus a suffix; suffixes need not match field names, as
 * TIMER_STOPPED ends in ".STOP".
 */
package net.renvevan.android.flickwallnet;

public final class EventID {
  public static final String EVENT_BASE  = "net.renvevan.android.apps.flickwallnet.action";
  public static final String NONE        = EVENT_BASE + ".NONE";
  public static final String TIMER       = EVENT_BASE + ".TIMER";
  public static final String WIDGET      = EVENT_BASE + ".WIDGET";
  public static final String TIMER_STOPPED  = EVENT_BASE + ".STOP";
  public static final String REMAIN_TIME = EVENT_BASE + ".REMAIN_TIME";
}
