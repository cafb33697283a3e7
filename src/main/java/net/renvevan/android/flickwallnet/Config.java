/*
 * Keeps the app's settings through the Package base, opened under the name main.cfg, and exposes
 * each one either as a Get/Put pair over a string key or as a property object built on first use
 * that ties a key to a layout ID, a caption and a value list. The interval settings act as one
 * unit: choosing an interval stores its start time, repeat count, period and calls left, and
 * IntervalCounterActivated then counts calls down against that count, restarting the cycle when it
 * reaches zero. The order setting pairs with NextOrderIndex, which cycles a stored position that a
 * new order choice resets. Activated, DisplayIcon, DisplayToast and BootEventModule combine the
 * check properties into the flags other code reads.
 */
package net.renvevan.android.flickwallnet;

import android.content.Context;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.gui.DialogManager;
import net.renvevan.android.libs.props.CheckProperty;
import net.renvevan.android.libs.props.Property;
import net.renvevan.android.libs.props.SelectionProperty;

public final class Config extends net.renvevan.android.libs.Package
{
	public final static String		PACKAGE_ROOT			= "net.renvevan.android.apps.flickwallnet";
	public final static String		EDIT_PANEL_EXTERNAL		= PACKAGE_ROOT + ".edit_external";
	public final static String		EDIT_PANEL_GROUP		= PACKAGE_ROOT + ".edit_group";
	/**
	 * Name handed to the Package base; every Config instance, including the one AboutDialog
	 * builds, opens the same store.
	 */
	private static final String		CONFIG_NAME			= "main.cfg";
	public static final WallpaperSetter.Type[]	SIZE_ADJUSTMENT_LIST	= { WallpaperSetter.Type.ORIGINAL_SIZE, WallpaperSetter.Type.NO_BLANK, WallpaperSetter.Type.ALL_IN_SCREEN, WallpaperSetter.Type.AUTOMATIC_SIZE_ADJUSTMENT };
	/**
	 * Each of these is built by its accessor on the first call and reused afterwards, so the
	 * listener or provider passed on that first call is the one it keeps.
	 */
	private CheckProperty<Void>		m_running, m_off_change, m_icon, m_ticker, m_toast, m_count_image;
	SelectionProperty<WallpaperSetter.Type>	m_size_adjustment_type;
	@Deprecated
	CheckProperty<Void>	m_high_quality_mode;
	private SelectionProperty<OrderType>		m_order;

	/**
	 * Keys under which values are read and written; renaming one leaves stored values under the
	 * old key, so reads fall back to their defaults.
	 */
	public static final String		STATUS_RUNNING			= "rung";
	public static final String		STATUS_OFFCHANGE		= "offc";
	public static final String		STATUS_RUNNING_ICON		= "rnic";
	public static final String		STATUS_RUNNING_TICKER	= "rnnt";
	public static final String		STATUS_RUNNING_TOAST	= "rntt";
	public static final String		STATUS_INTERVAL			= "intv";
	/**
	 * These four hold the live interval cycle: repeat count, period in milliseconds, calls left,
	 * and the start time in the same unit as the period.
	 */
	public static final String		STATUS_INTERVAL_COUNTER_TIME	= "intc_time";
	public static final String		STATUS_INTERVAL_COUNTER_LONG	= "intc_long";
	public static final String		STATUS_INTERVAL_COUNTER_REST	= "intc_rest";
	public static final String		STATUS_INTERVAL_COUNTER_START	= "intc_start";
	public static final String		STATUS_UPDATE_TIME		= "updt";
	public static final String		STATUS_SIZE_ADJUSTMENT	= "size_adjustment";
	public static final String		STATUS_ORDER			= "ordr";
	/**
	 * A stored -1 makes the next NextOrderIndex call return 0.
	 */
	public static final String		STATUS_ORDER_INDEX		= "ordx";
	public static final String		SCREEN_OFF				= "scof";
	public static final String		SCREEN_OFF_CHANGED		= "scof_chg";

	public static final int WALLPAPER_MAX_SIZE = 960;
	/**
	 * The constants' name() strings are the storage keys for the high quality and count image
	 * flags, so renaming a constant changes its key.
	 */
	static enum PropertyName
	{
		HIGH_QUALITY_MODE,
		COUNT_IMAGE
	}
	/**
	 * OrderType() pairs values() with R.array.cfg_order_list by index and defaults to index 0,
	 * TIME_ASCD, so reordering the constants must be matched in that array.
	 */
	public static enum OrderType
	{
		TIME_ASCD,
		TIME_DESC,
		RANDOM
	}
	/**
	 * One interval choice: interval is a period in milliseconds and times is how many periods make
	 * one cycle, so (3, 3,600,000) spans three hours.
	 */
	static class IntervalCounter
	{
		int times;
		long interval;
		IntervalCounter(int i_ts, long i_iv)
		{
			times	 = i_ts;
			interval = i_iv;
		}
	}
	interface IntervalCounterListener
	{
		void onIntervalCounter(int i_selected_index);
	}

	/**
	 * Points at the entry (1, 1,800,000), thirty minutes; its count and period are also the
	 * fallbacks when none is stored.
	 */
	public static int DEFAULT_INTERVAL_INDEX = 4;
	/**
	 * Entries pair index for index with R.array.cfg_interval_list, so add, remove or reorder both
	 * together. Every product fits in int; the largest is 3,600,000.
	 */
	final static IntervalCounter[] INTERVAL_COUNTER_LIST = {
		new IntervalCounter(1, 1000 * 60 * 1),
		new IntervalCounter(1, 1000 * 60 * 3),
		new IntervalCounter(1, 1000 * 60 * 5),
		new IntervalCounter(1, 1000 * 60 * 10),
		new IntervalCounter(1, 1000 * 60 * 30),
		new IntervalCounter(1, 1000 * 60 * 60 * 1),
		new IntervalCounter(3, 1000 * 60 * 60 * 1),
		new IntervalCounter(6, 1000 * 60 * 60 * 1),
		new IntervalCounter(12, 1000 * 60 * 60 * 1),
		new IntervalCounter(24, 1000 * 60 * 60 * 1)
	};

	public Config(final Context i_context)
	{
		super(i_context, CONFIG_NAME);
	}
	/**
	 * Supplies the resource IDs the library reads for the app name, icon and update log.
	 */
	@Override
	public Description NewDescription()
	{
		return new Description()
		{
			@Override
			public int AppNameID()
			{
				return R.string.app_name;
			}
			@Override
			public int AppIconID()
			{
				return R.drawable.icon;
			}
			@Override
			public int AppUpdateListID()
			{
				return R.xml.update_log;
			}
		};
	}
	public static void AboutDialog(final Context i_context)
	{
		DialogManager.NewDialogABOUT(new Config(i_context), false).SetShrink().show();
	}
	// --------------------------------------------------
	SelectionProperty<IntervalCounter> IntervalCounter(final IntervalCounterListener i_interval_counter_listener)
	{
		// Built once; a listener passed on any later call is ignored, because the cached property
		// keeps the first one.
		if (m_interval_counter == null) {
			m_interval_counter = new SelectionProperty<IntervalCounter>(this)
			{
				@Override
				public String PropertyName()
				{
					return STATUS_INTERVAL;
				}
				@Override
				public int ItemID()
				{
					return R.id.cfg_interval;
				}
				public int DialogTitleID()
				{
					return 0;
				}
				@Override
				public int CaptionID()
				{
					return R.string.cfg_interval_main;
				}
				@Override
				public int DefaultIndex()
				{
					return DEFAULT_INTERVAL_INDEX; // def time
				}
				@Override
				public IntervalCounter[] ItemValueList()
				{
					return INTERVAL_COUNTER_LIST;
				}
				@Override
				public String[] ItemNameList()
				{
					return GetStringArray(R.array.cfg_interval_list);
				}
				// Runs when a new interval is chosen: it restarts the cycle from now with the
				// chosen count and period and sets the calls left to the full count, so with (3,
				// 3,600,000) the next three IntervalCounterActivated calls return false, false,
				// true.
				@Override
				public boolean Updated()
				{
					final IntervalCounter interval = Value();
					m_put().Put(STATUS_INTERVAL_COUNTER_START, DateTime.GetTime()).PutFinish();
					IntervalCounterTimes(interval.times);
					IntervalCounterLong(interval.interval);
					IntervalCounterRest(interval.times);
					// The listener may be null; when present it receives the newly selected index.
					if (i_interval_counter_listener != null) {
						i_interval_counter_listener.onIntervalCounter(Index());
					}
					return true;
				}
			};
		}
		return m_interval_counter;
	}
	/**
	 * Cache for IntervalCounter(); null until its first call.
	 */
	SelectionProperty<IntervalCounter> m_interval_counter;
	/**
	 * Stored repeat count, falling back to the default entry's count of 1.
	 */
	int IntervalCounterTimes()
	{
		return Get(STATUS_INTERVAL_COUNTER_TIME, INTERVAL_COUNTER_LIST[DEFAULT_INTERVAL_INDEX].times);
	}
	int IntervalCounterTimes(final int i_total_times)
	{
		return Put(STATUS_INTERVAL_COUNTER_TIME, i_total_times);
	}
	/**
	 * Stored period in milliseconds, falling back to the default entry's 1,800,000.
	 */
	long IntervalCounterLong()
	{
		return Get(STATUS_INTERVAL_COUNTER_LONG, INTERVAL_COUNTER_LIST[DEFAULT_INTERVAL_INDEX].interval);
	}
	long IntervalCounterLong(final long i_interval)
	{
		return Put(STATUS_INTERVAL_COUNTER_LONG, i_interval);
	}
	int IntervalCounterRest()
	{
		return Get(STATUS_INTERVAL_COUNTER_REST, 0); // interval counter = 0 (ready)
	}
	int IntervalCounterRest(final int i_rest)
	{
		return Put(STATUS_INTERVAL_COUNTER_REST, i_rest);
	}
	/**
	 * Starts a new cycle from now with the stored count, leaving the period unchanged;
	 * IntervalCounterActivated calls it when the count runs out.
	 */
	void IntervalCounterStart()
	{
		Put(STATUS_INTERVAL_COUNTER_START, DateTime.GetTime());
		IntervalCounterRest(IntervalCounterTimes());
	}
	/**
	 * End of the current cycle as start plus period times count, e.g. start S with (1, 1,800,000)
	 * gives S + 1,800,000; with no start stored, the current time stands in as the start.
	 */
	long IntervalCounterLast()
	{
		return Get(STATUS_INTERVAL_COUNTER_START, DateTime.GetTime()) + (IntervalCounterLong() * IntervalCounterTimes());
	}
	/**
	 * Formats the time from i_start to the cycle end into cfg_remain_time as hours, minutes and
	 * seconds; 3,725,000 ms left gives 3725 s, so 1 h, 2 min, 5 s.
	 */
	String IntervalCounterRemainText(final long i_start)
	{
		final long remain = (IntervalCounterLast() - i_start) / 1000;
		// Integer division truncates toward zero, so less than a second past the end still yields
		// 0 and shows all zeros; only a full second or more past the end returns an empty string.
		if (0 > remain) return "";
		final long second = remain % 60; // Seconds
		final long minute = (remain / 60) % 60; // Minutes
		// Hours also wrap at 60, which the longest cycle in the list, 24 hours, never reaches.
		final long hour = (remain / 3600) % 60; // Hours
		
		return Context().getString(R.string.cfg_remain_time, hour, minute, second);
	}
	/**
	 * Counts one call down and returns true only when the count hits zero, restarting the cycle at
	 * once; with nothing stored the count reads 0, so every call returns true and nothing is
	 * written.
	 */
	boolean IntervalCounterActivated()
	{
		boolean activated = true;
		int rest = IntervalCounterRest();
		if (rest != 0) {
			IntervalCounterRest(--rest);
			if (rest == 0) {
				IntervalCounterStart(); // Ready
			} else {
				// No change
				activated = false;
			}
		}
		return activated;
	}
	@Deprecated
	CheckProperty<Void> HighQualityMode()
	{
		if (m_high_quality_mode == null) {
			m_high_quality_mode = new CheckProperty<Void>(this)
				{
					@Override
					public String PropertyName()
					{
						return PropertyName.HIGH_QUALITY_MODE.name();
					}
					@Override
					public int ItemID()
					{
						return 0;
					}
					@Override
					public int CaptionID()
					{
						return 0;
					}
					@Override
					public String ValueText()
					{
						return null;
					}
					@Override
					public boolean DefaultChecked()
					{
						return false;
					}
					@Override
					public Void[] CheckValueList()
					{
						return null;
					}
					@Override
					public boolean Updated()
					{
						return true;
					}
					@Override
					public Property<Void>.ConfirmDialog ConfirmDialog(Object i_boolean)
					{
						if (!(Boolean)i_boolean) return null;
						return new ConfirmDialog(R.string.dlg_confirm, R.string.cfg_high_quality_mode_attention);
					}
				};
		}
		return m_high_quality_mode;
	}
	/**
	 * Choices are WallpaperSetter.Type.values() paired by index with R.array.cfg_size_list, so
	 * both must keep the same order and length, and DefaultIndex 3 depends on that order.
	 */
	SelectionProperty<WallpaperSetter.Type> SizeAdjustmentType()
	{
		if (m_size_adjustment_type == null) {
			m_size_adjustment_type = new SelectionProperty<WallpaperSetter.Type>(this)
				{
					@Override
					public int ItemID()
					{
						return R.id.cfg_size_adjustment;
					}
					@Override
					public int CaptionID()
					{
						return R.string.cfg_size_adjustment_type;
					}
					@Override
					public String PropertyName()
					{
						return STATUS_SIZE_ADJUSTMENT;
					}
					@Override
					public WallpaperSetter.Type[] ItemValueList()
					{
						return WallpaperSetter.Type.values();
					}
					@Override
					public String[] ItemNameList()
					{
						return GetStringArray(R.array.cfg_size_list);
					}
					@Override
					public boolean Updated()
					{
						return true;
					}
					@Override
					public int DefaultIndex()
					{
						return 3; // Auto
					}
				};
		}
		return m_size_adjustment_type;
	}
	/**
	 * If the first caller passes null, as Activated and DisplayToast do, the kept provider is null
	 * and Updated skips the notification.
	 */
	public CheckProperty<Void> Running(final Task.Provider i_start_from_ui)
	{
		if (m_running == null) {
			m_running = new CheckProperty<Void>(this)
				{
					@Override
					public String PropertyName()
					{
						return STATUS_RUNNING;
					}
					@Override
					public int ItemID()
					{
						return R.id.cfg_running;
					}
					@Override
					public int CaptionID()
					{
						return R.string.cfg_running;
					}
					@Override
					public String ValueText()
					{
						return null;
					}
					@Override
					public boolean DefaultChecked()
					{
						return false;
					}
					@Override
					public Void[] CheckValueList()
					{
						return null;
					}
					@Override
					public boolean Updated()
					{
						if (i_start_from_ui != null) { // UI
							new Notification(Context(), Notification.Type.FROM_ACTIVITY).Auto(i_start_from_ui);
						}
						return true;
					}
				};
		}
		return m_running;
	}
	/**
	 * Unlike Running and Icon, Updated hands the kept provider to Notification.Auto even when it
	 * is null.
	 */
	public CheckProperty<Void> OffChange(final Task.Provider i_off_change_from_ui)
	{
		if (m_off_change == null) {
			m_off_change = new CheckProperty<Void>(this)
				{
					@Override
					public String PropertyName()
					{
						return STATUS_OFFCHANGE;
					}
					@Override
					public int ItemID()
					{
						return R.id.cfg_change_on_offscreen;
					}
					@Override
					public int CaptionID()
					{
						return R.string.cfg_change_on_offscreen;
					}
					@Override
					public String ValueText()
					{
						return null;
					}
					@Override
					public boolean DefaultChecked()
					{
						return false;
					}
					@Override
					public Void[] CheckValueList()
					{
						return null;
					}
					@Override
					public boolean Updated()
					{
						new Notification(Context(), Notification.Type.FROM_ACTIVITY).Auto(i_off_change_from_ui);
						return true;
					}
				};
		}
		return m_off_change;
	}
	/**
	 * The only flag here that defaults to checked; its provider follows the same first-call rule
	 * as Running.
	 */
	public CheckProperty<Void> Icon(final Task.Provider i_icon_from_ui)
	{
		if (m_icon == null) {
			m_icon = new CheckProperty<Void>(this)
				{
					@Override
					public String PropertyName()
					{
						return STATUS_RUNNING_ICON;
					}
					@Override
					public int ItemID()
					{
						return R.id.cfg_icon;
					}
					@Override
					public int CaptionID()
					{
						return 0;
					}
					@Override
					public String ValueText()
					{
						return null;
					}
					@Override
					public boolean DefaultChecked()
					{
						return true;
					}
					@Override
					public Void[] CheckValueList()
					{
						return null;
					}
					@Override
					public boolean Updated()
					{
						if (i_icon_from_ui != null) { // UI
							new Notification(Context(), Notification.Type.FROM_ACTIVITY).Auto(i_icon_from_ui);
						}
						return true;
					}
				};
		}
		return m_icon;
	}
	/**
	 * Ticker and Toast return false from Updated, while the other properties return true.
	 */
	public CheckProperty<Void> Ticker()
	{
		if (m_ticker == null) {
			m_ticker = new CheckProperty<Void>(this)
				{
					@Override
					public String PropertyName()
					{
						return STATUS_RUNNING_TICKER;
					}
					@Override
					public int ItemID()
					{
						return R.id.cfg_notify;
					}
					@Override
					public int CaptionID()
					{
						return 0;
					}
					@Override
					public String ValueText()
					{
						return null;
					}
					@Override
					public boolean DefaultChecked()
					{
						return false;
					}
					@Override
					public Void[] CheckValueList()
					{
						return null;
					}
					@Override
					public boolean Updated()
					{
						return false;
					}
				};
		}
		return m_ticker;
	}
	public CheckProperty<Void> Toast()
	{
		if (m_toast == null) {
			m_toast = new CheckProperty<Void>(this)
				{
					@Override
					public String PropertyName()
					{
						return STATUS_RUNNING_TOAST;
					}
					@Override
					public int ItemID()
					{
						return R.id.cfg_toast;
					}
					@Override
					public int CaptionID()
					{
						return 0;
					}
					@Override
					public String ValueText()
					{
						return null;
					}
					@Override
					public boolean DefaultChecked()
					{
						return false;
					}
					@Override
					public Void[] CheckValueList()
					{
						return null;
					}
					@Override
					public boolean Updated()
					{
						return false;
					}
				};
		}
		return m_toast;
	}
	public CheckProperty<Void> IsCountImage()
	{
		if (m_count_image == null) {
			m_count_image = new CheckProperty<Void>(this)
				{
					@Override
					public String PropertyName()
					{
						return PropertyName.COUNT_IMAGE.name();
					}
					@Override
					public int ItemID()
					{
						return R.id.cfg_count_image;
					}
					@Override
					public int CaptionID()
					{
						return 0;
					}
					@Override
					public String ValueText()
					{
						return null;
					}
					@Override
					public boolean DefaultChecked()
					{
						return false;
					}
					@Override
					public Void[] CheckValueList()
					{
						return null;
					}
					@Override
					public boolean Updated()
					{
						return true;
					}
				};
		}
		return m_count_image;
	}
	/**
	 * Plain stored flags with no property object behind them; both default to false.
	 */
	public boolean ScreenOff()
	{
		return Get(SCREEN_OFF, false);
	}
	public boolean ScreenOff(boolean i_off)
	{
		return Put(SCREEN_OFF, i_off);
	}
	public boolean ScreenOffChanged()
	{
		return Get(SCREEN_OFF_CHANGED, false);
	}
	public boolean ScreenOffChanged(boolean i_off_changed)
	{
		return Put(SCREEN_OFF_CHANGED, i_off_changed);
	}
	public boolean Activated()
	{
		return Running(null).Checked() || OffChange(null).Checked(); // offscreen setting only on boot
	}
	/**
	 * Returns false for a checked icon unless Running or OffChange is also checked.
	 */
	public boolean DisplayIcon()
	{
		return Activated() && Icon(null).Checked();
	}
	public boolean DisplayToast()
	{
		return Running(null).Checked() && Toast().Checked(); // offcharge no display
	}
	public boolean BootEventModule()
	{
		return Activated();
	}
	public SelectionProperty<OrderType> OrderType()
	{
		if (m_order == null) {
			m_order = new SelectionProperty<OrderType>(this)
				{
					@Override
					public String PropertyName()
					{
						return STATUS_ORDER;
					}
					@Override
					public int CaptionID()
					{
						return R.string.cfg_order_caption;
					}
					@Override
					public int ItemID()
					{
						return R.id.cfg_order;
					}
					@Override
					public int DefaultIndex()
					{
						return 0;
					}
					@Override
					public OrderType[] ItemValueList()
					{
						return OrderType.values();
					}
					@Override
					public String[] ItemNameList()
					{
						return GetStringArray(R.array.cfg_order_list);
					}
					// Storing -1 makes the next NextOrderIndex call return 0, so a new order
					// starts from its first entry.
					@Override
					public boolean Updated()
					{
						m_put().Put(STATUS_ORDER_INDEX, -1).PutFinish();
						return true;
					}
				};
		}
		return m_order;
	}
	/**
	 * Advances the stored position by one and wraps to 0 at i_all_count, e.g. with 5 items a
	 * stored 4 becomes 0; a count of 0 or less always stores 0. Returns the result of Put.
	 */
	public int NextOrderIndex(final int i_all_count)
	{
		int order_index = Get(STATUS_ORDER_INDEX, -1) + 1;
		if (order_index >= i_all_count) {
			order_index = 0;
		}
		return Put(STATUS_ORDER_INDEX, order_index);
	}
}
