/*
 * Runs as a service that changes the wallpaper from an image list when a widget is tapped, a
 * repeating timer fires, or the screen turns off, and serves a binder for starting, cancelling and
 * timing changes. onEvent sorts each incoming event; wallpaper changes go through
 * MainInterface.ChangeNow, which re-arms the timer and starts ChangeNow on the single slot guarded
 * by mChangeTaskController. While images are tried, a second thread cycles the notification icon,
 * and results reach callers through IReportCallback and the notification. Config flags ScreenOff
 * and ScreenOffChanged are shared across events to pause the timer while the screen is off and
 * resume it on screen-on. mTimer is only assigned in onEventRun, so the timer helpers rely on that
 * having run first.
 */
package net.renvevan.android.flickwallnet;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.EventManager;
import net.renvevan.android.libs.EventMap;
import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.TimerAction;
import net.renvevan.android.libs.Variant;
import net.renvevan.android.libs.gui.WidgetManager;

public final class EventModule extends EventManager
{
	//
	// 定数
	//

	public static final int CHANGE_REPORT_START = 1;

	/**
	 * Final results passed to Report by mReportFinish: zero is success and negatives are failures,
	 * so none collides with CHANGE_REPORT_START (1), which is sent before images are tried.
	 */
	public static final int CHANGE_RESULT_OK       =  0;
	public static final int CHANGE_RESULT_CANCELED = -1;
	public static final int CHANGE_RESULT_NOLIST   = -2;
	public static final int CHANGE_RESULT_RUNNING  = -3;
	public static final int CHANGE_RESULT_FATAL    = -4;

	//
	// ローカル変数
	//

	private UpdateTimer mTimer;

	//
	// ライフサイクル
	//

	@Override public IBinder
	onEvent(StartAction i_action, boolean iInterface)
	{
		// A bind request gets a fresh MainInterface; each binder keeps its own mCont, so Cancel
		// only reaches a change started through that same binder.
		if (iInterface)
		{
			return new MainInterface();
		}

		// A widget event always changes the wallpaper, while a timer tick needs both Running
		// checked and IntervalCounterActivated true; for example, a tick with Running unchecked
		// does nothing here.
		if (Event(EventID.WIDGET) || Event(EventID.TIMER))
		{
			Config c = new Config(this);

			if (Event(EventID.WIDGET) || c.Running(null).Checked())
			{
				if (Event(EventID.WIDGET) || c.IntervalCounterActivated())
				{
					Notification.Type
						nt = Event(EventID.WIDGET) ? Notification.Type.WIDGET : Notification.Type.TIMER;

					new MainInterface().ChangeNow(nt.toString(), new ReportInterface(nt));

					// After a change made while the screen is off, the timer is paused once;
					// ScreenOffChanged records the pause so the screen-on branch knows to resume
					// it.
					if (c.ScreenOff() && ! c.ScreenOffChanged())
					{
						c.ScreenOffChanged(true);
						m_timer_stop_temporary();
					}
				}
			}
		}
		else if (Event(EventID.TIMER_STOPPED))
		{
			m_timer_stop_and_finish();
		}
		else if (Event(Intent.ACTION_SCREEN_ON))
		{
			Config c = new Config(this);

			// The timer is restarted only if it was paused because of screen-off, not if it was
			// stopped for another reason.
			if (c.ScreenOffChanged())
			{
				c.ScreenOffChanged(false);
				m_timer_action();
			}

			c.ScreenOff(false);
		}
		else if (Event(Intent.ACTION_SCREEN_OFF))
		{
			Config c = new Config(this);

			// ScreenOff is set before the optional change so later widget or timer events in this
			// state see it and pause the timer.
			c.ScreenOff(true);

			// With the off-change option, the wallpaper is changed as the screen goes dark and the
			// timer waits until screen-on.
			if (c.OffChange(null).Checked())
			{
				Notification.Type nt = Notification.Type.OFF_SCREEN;

				new MainInterface().ChangeNow(nt.toString(), new ReportInterface(nt));

				c.ScreenOffChanged(true);
				m_timer_stop_temporary();
			}
		}
		else if (Event(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
		{
			Notification.UpdateWidget(this);
		}

		return null;
	}

	/**
	 * Each timer helper is synchronized on the service so that binder threads and event handling
	 * never drive mTimer at the same time.
	 */
	private synchronized void
	m_timer_action()
	{
		mTimer.Action();
	}

	private synchronized void
	m_timer_action(int i_on_off_interval)
	{
		mTimer.Action(i_on_off_interval);
	}

	private synchronized void
	m_timer_stop_temporary()
	{
		mTimer.Stop();
	}

	/**
	 * Sent after the timer filter finds Running unchecked: stops the timer and then the service
	 * itself.
	 */
	private synchronized void
	m_timer_stop_and_finish()
	{
		mTimer.Stop();
		this.stopSelf();
	}

	// 画像切替タスク --------------------------------------

	private Task.Controller mChangeTaskController;

	/**
	 * Allows one change task at a time: returns null while one is active, otherwise starts o_task
	 * on a new thread and returns its controller.
	 */
	private synchronized Task.Controller
	mChangeTask(final Task o_task)
	{
		if (mChangeTaskController != null)
		{
			return null;
		}

		mChangeTaskController = NewThreadTask(new Task()
		{
			@Override public void
			onTask(Task.Status st)
			{
				try
				{
					// Throwables are swallowed so the slot below is always cleared; otherwise one
					// failing change would block every later change with CHANGE_RESULT_RUNNING.
					o_task.onTask(st);
				}
				catch (Throwable e)
				{
				}

				synchronized (EventModule.this)
				{
					mChangeTaskController = null;
				}
			}
		}).Async();

		return mChangeTaskController;
	}

	// EVENT : 実行登録

	@Override public void
	onEventRun()
	{
		// Registers the event mapping, posts the service notification, and creates and starts the
		// timer that the helper methods use.
		new Events().Register(this);

		new Notification(this, Notification.Type.FROM_SERVICE).Auto(this);

		(mTimer = new UpdateTimer()).Action();
	}

	// EVENT : 実行解除

	@Override public void
	onEventEnd()
	{
		new Notification(this, Notification.Type.FROM_SERVICE).Shutdown();
	}

	// EVENT MAP : イベントのマッピング

	public static final class Events extends EventMap
	{
		public
		Events()
		{
			super
			(
				EventModule.class,
				new Mapping(Intent.ACTION_BOOT_COMPLETED, new Filter()
				{ @Override public boolean
				  onEventFilter(StartAction o_sa)
					{
						// A boot broadcast starts the module only when the BootEventModule setting
						// is on.
						return new Config(o_sa.Context()).BootEventModule();
					}
				}),
				new Mapping(Intent.ACTION_SCREEN_ON),
				new Mapping(Intent.ACTION_SCREEN_OFF),
				new Mapping(EventID.NONE),
				new Mapping(EventID.WIDGET),
				new Mapping(EventID.TIMER, new Filter()
				{ @Override public boolean
				  onEventFilter(StartAction o_sa)
					{
						Context t = o_sa.Context();

						// A tick arriving while the Running setting is off is dropped, and a
						// TIMER_STOPPED event is started instead, which stops the timer and the
						// service.
						if (new Config(t).Running(null).Checked())
						{
							return true;
						}

						new StartAction
							(t, EventModule.class, EventID.TIMER_STOPPED).Start(); return false;
					}
				})
			);
		}
	}

	public static final class
	WidgetEvents extends WidgetManager.Provider
	{
		public
		WidgetEvents()
		{
			super(EventModule.class);
		}
	}

	// タイマー --------------------------------------------------

	public final class UpdateTimer extends TimerAction
	{
		public
		UpdateTimer()
		{
			// Each firing is delivered as EventID.TIMER through the Events mapping, so it passes
			// the running-check filter before onEvent sees it.
			super
			(
				EventModule.this.Scope(), Events.class, EventID.TIMER
			);
		}

		public void
		Action()
		{
			m_action(new Config(Context()));
		}

		public void
		Action(int i_on_off_interval)
		{
			Config c = new Config(Context());

			// Sign selects the action: 0 switches Running off and stops, a negative value switches
			// it on and restarts the interval, and a positive value only re-applies the current
			// Running state.
			if (i_on_off_interval == 0)
			{
				c.Running(EventModule.this).Checked(false); Stop();
			}
			else if (i_on_off_interval < 0)
			{
				c.Running(EventModule.this).Checked(true);
				c.IntervalCounterStart();

				m_start(c);
			}
			else
			{
				m_action(c);
			}
		}

		private void
		m_action(Config o_c)
		{
			if (o_c.Running(EventModule.this).Checked())
			{
				m_start(o_c);
			}
			else
			{
				Stop();
			}
		}

		private void
		m_start(Config o_c)
		{
			o_c.IntervalCounterStart();

			// The same interval serves as both the first delay and the repeat period.
			long t = o_c.IntervalCounter(null).Value().interval;

			SetIntervals(t, t); Repeat();
		}
	}

	// インターフェース ------------------------------------------

	private final class
	MainInterface extends IMainInterface.Stub
	{
		private Task.Controller
		mCont;

		@Override public void
		ChangeNow(final String i_notification_type, final IReportCallback iReport)
		{
			// Re-arming the timer first means a manual change restarts the wait to the next
			// automatic one.
			m_timer_action();

			// When another change is running, mChangeTask returns null, mCont becomes null and the
			// caller gets CHANGE_RESULT_RUNNING; a later Cancel on this binder then does nothing.
			if ((mCont = mChangeTask(new Task()
			{ @Override public void
				onTask(Status st)
				{
					EventModule.ChangeNow(st, iReport, Notification.Type.valueOf(i_notification_type));
				}
			 })) == null)
			{
				try
				{
					iReport.Report(CHANGE_RESULT_RUNNING);
				}
				catch (Throwable e)
				{
				}
			}
		}

		@Override public void
		Cancel()
		{
			if (mCont != null)
			{
				mCont.Cancel();
			}
		}

		@Override public void
		TimerAction0()
		{
			m_timer_action();
		}

		@Override public void
		TimerAction1(int i_on_off_interval)
		{
			m_timer_action(i_on_off_interval);
		}
	}

	private final class
	ReportInterface extends IReportCallback.Stub
	{
		private final Notification.Type
		m_type;

		public
		ReportInterface(Notification.Type i_type)
		{
			m_type = i_type;
		}

		@Override public void
		Report(final int iReport)
		{
			// The notification update runs on a separate async task, so the incoming Report call
			// returns without waiting for it.
			NewContextTask(new Task()
			{ @Override public void
				onTask(Status st)
				{
					new Notification(EventModule.this, m_type).Auto(st, iReport);
				}
			}).Async();
		}
	}

	// 画像変更 --------------------------------------------------

	private static void
	m_animation(Task.Status o_st, Notification.Type i_notification_type, int i_icon)
	{
		// Shows one icon frame, then holds it for up to 777 ms, polling Continue so a cancel ends
		// the wait early.
		new Notification(o_st, i_notification_type, i_icon);

		long s = DateTime.GetTime(); while (o_st.Continue() && DateTime.GetTime()-s < 777)
		{
			Task.Status.Sleep();
		}
	}

	/**
	 * Stops and waits for the animation before the final notification, so no late frame can
	 * replace it; any failure, including a dead callback, is swallowed.
	 */
	private static void
	mReportFinish(Task.Provider o_provider, Task.Controller oAnimation, IReportCallback iReport, Notification.Type iFrom, int iResult)
	{
		try
		{
			if (oAnimation != null)
			{
				oAnimation.CancelWait();
			}

			new Notification(o_provider.Context(), iFrom).Auto(o_provider, iResult);

			iReport.Report(iResult);
		}
		catch (Throwable e)
		{
		}
	}

	public static void
	ChangeNow(final Task.Status iSt, final IReportCallback iReport, final Notification.Type i_notification_type)
	{
		final MyLog log = new MyLog(iSt.Scope());

		log.Log("---------- service starts changing wallpaper ----------");

		log.Log("create animation thread");

		// Off-screen changes show one static icon; otherwise colours are picked at random without
		// repeating the last one, each shown light then dark, with a one-in-three chance of a
		// blank frame after.
		final Task.Controller anm = iSt.NewThreadTask(new Task()
		{
			@Override
			public void
			onTask(Task.Status iIcon)
			{
				if (i_notification_type == Notification.Type.OFF_SCREEN)
				{
					m_animation(iIcon, i_notification_type, R.drawable.icon);
				}
				else
				{ int prv = -1; while (iIcon.Continue())
				  { int c; do
					{
						// c is 0, 1 or 2; the loop redraws while it equals the previous colour, so
						// with prv 1 it repeats until it gets 0 or 2.
						c = (int)(Math.random()*3);
					}
					while (iIcon.Continue() && prv == c);

					        prv = c;
					boolean n   = ((int)(Math.random()*3)) == 0;

					if (c == 0)
					{
						if (iIcon.Continue()) m_animation(iIcon, i_notification_type, R.drawable.anime_red_light);
						if (iIcon.Continue()) m_animation(iIcon, i_notification_type, R.drawable.anime_red_dark);
					}
					else
					if (c == 1)
					{
						if (iIcon.Continue()) m_animation(iIcon, i_notification_type, R.drawable.anime_blue_light);
						if (iIcon.Continue()) m_animation(iIcon, i_notification_type, R.drawable.anime_blue_dark);
					}
					else
					{
						if (iIcon.Continue()) m_animation(iIcon, i_notification_type, R.drawable.anime_green_light);
						if (iIcon.Continue()) m_animation(iIcon, i_notification_type, R.drawable.anime_green_dark );
					}

					if (iIcon.Continue() && n)
					{
						m_animation(iIcon, i_notification_type, R.drawable.anime_none);
					}
				  } }
			}
		}).Async();

		try
		{
			Config cfg = new Config(iSt.Context());

			ImageListService.Connection                con = new ImageListService.Connection(iSt.Context());
			Variant.Array.Interface
			va = con.NewInterface(ImageListService.FILE_NAME_KEY2);

			// The number of attempts is fixed by the list size read here; deletions inside the
			// loop do not lower it.
			int maxc = va.Size();

			log.Log("image list num : " + maxc);

			if (maxc > 0)
			{
				iReport.Report(CHANGE_REPORT_START);

				log.Log("set status : CHANGE_REPORT_START");

				int maxn = 0; while (maxn < maxc && iSt.Continue())
				{
					ImageListService.NextImage
					nimg = ImageListService.NextImage.Get(log, cfg);

					if (nimg.error == ImageListService.NextImage.Error.NO_IMAGE)
					{
						log.Log("!! no image !!");

						mReportFinish(iSt, anm, iReport, i_notification_type, CHANGE_RESULT_NOLIST); return;
					}
					else
					if (nimg.error == ImageListService.NextImage.Error.INVALID_URI)
					{
						log.Log("invalid uri : " + nimg.image_uri);

						mReportFinish(iSt, anm, iReport, i_notification_type, CHANGE_RESULT_FATAL); return;
					}

					log.Log("image file URI : " + nimg.image_file_name);

					if (! iSt.Continue())
					{
						break;
					}

					WallpaperSetter.Error
					sae = new WallpaperSetter(log, iSt, nimg.image_uri, cfg.SizeAdjustmentType().Value()).Adjust();

					// A null error means the wallpaper was set, which ends the whole change.
					if (sae == null)
					{
						mReportFinish(iSt, anm, iReport, i_notification_type, CHANGE_RESULT_OK); return;
					}

					log.Log("wallpaper change error : " + sae.toString());

					// A missing file is deleted from the list and the list reopened, so later
					// NextImage calls skip it and the loop goes on with another image.
					if (sae.type == WallpaperSetter.Error.Type.NO_FILE)
					{
						log.Log("not exist image URI : " + nimg.image_uri);

						con.DeleteInterface(con.ThisInterface(ImageListService.FILE_NAME_KEY2, nimg.image_file_name));

						con.NewInterface(ImageListService.FILE_NAME_KEY2);
					}

					maxn++;
				}

				// Reached after maxc failed attempts or a cancel; with 3 images that all fail
				// without NO_IMAGE or INVALID_URI, three passes end here with
				// CHANGE_RESULT_CANCELED.
				mReportFinish(iSt, anm, iReport, i_notification_type, CHANGE_RESULT_CANCELED); return;
			}

			// An empty list reports CHANGE_RESULT_NOLIST without sending CHANGE_REPORT_START.
			mReportFinish(iSt, anm, iReport, i_notification_type, CHANGE_RESULT_NOLIST);
		}
		catch (Throwable e)
		{
			log.Log("changing exception : " + e);

			mReportFinish(iSt, anm, iReport, i_notification_type, CHANGE_RESULT_FATAL);
		}
	}
}
