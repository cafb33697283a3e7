/*
 * Drives the app's ongoing notification and its home-screen widget together. Each Auto call
 * redraws the widget first. When the config is activated it sets and posts the notification, with
 * a long toast when enabled; otherwise a default-icon call shuts the notification down.
 */
package net.renvevan.android.flickwallnet;

import android.content.Context;
import android.widget.Toast;

import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.gui.NotificationBar;
import net.renvevan.android.libs.gui.WidgetManager;

public class Notification extends NotificationBar {
	public enum Type {
		 FROM_ACTIVITY
		,FROM_SERVICE
		,WIDGET
		,TIMER
		,OFF_SCREEN
	}
	
	private final Type m_type;

	public static final int STATUS_ICON_ID = 201;
	
	public static void UpdateWidget( Context i_context ) {
		new TapWidget( i_context ).SetAction().SetIcon( 0 ).UpdateWidget();
	}

	public Notification( Context oContext, Type i_type ) {
		super( oContext, STATUS_ICON_ID );
		m_type = i_type;
		Flag( Notification.FLAG_NO_CLEAR );
	}
	
	public Notification( Task.Provider o_provider, Type i_type, int i_icon ){
		super( o_provider.Context(), STATUS_ICON_ID );
		m_type = i_type;
		Flag( Notification.FLAG_NO_CLEAR );
		// Posts at once with the running message, no ticker and the given icon.
		Auto( o_provider, GetString( R.string.changing_ok_running ), false, i_icon );
	}
	
	public void Shutdown() {
		FlushModification();
		new TapWidget( Context() ).SetAction().SetIcon( R.drawable.anime_off ).UpdateWidget();
	}
	
	public void Auto( Task.Provider o_provider ) {
		Auto( o_provider, null, false, 0 );
	}
	
	/**
	 * An icon of 0 means the default: the widget keeps its tap action and shows the on or off
	 * animation for the running state, and the notification uses the app icon. Any other icon
	 * removes the widget action.
	 */
	public void Auto( Task.Provider o_provider, String iMsg, final boolean iTicker, final int iIcon ) {
		/*
		 * iIcon == 0 is slide effect
		 */
		TapWidget w = new TapWidget( Context() );
		if( iIcon == 0 )
			w.SetAction();
		else w.SetActionNone();
		w.SetIcon( iIcon ).UpdateWidget();
		final Config cfg = new Config( Context() );
		if( !cfg.Activated() ) {
			if( iIcon == 0 )
				Shutdown();
		} else {
			Icon( iIcon == 0 ? R.drawable.icon : iIcon );
			// The ticker is set only for a non-empty message when iTicker and the ticker setting
			// are both on; a null message becomes empty.
			if( iMsg == null ) iMsg = "";
			else if( iMsg.length() != 0 && iTicker && cfg.Ticker().Checked() )
				tickerText = iMsg;
			// When the icon is shown, the notification gets a title and the message and is flushed
			// with MainPanel as its target class.
			if( cfg.DisplayIcon() ) {
				Title( R.string.app_name );
				Description( iMsg );
				FlushModification( MainPanel.class );
			} else FlushModification();
			if( iTicker && cfg.DisplayToast() && iMsg != null && iMsg.length() > 0 ) {
				final String msg = iMsg;
				if( o_provider != null )
					o_provider.NewContextTask( new Task() {
						@Override public void onTask( Status o_st ) {
							Toast.makeText( o_st.Context(), msg, Toast.LENGTH_LONG ).show();
						}
					}).Async();
			}
		}
	}
	
	/**
	 * Maps a report to its message, and any other code gives an empty message with no toast. Only
	 * WIDGET and TIMER types pass the ticker flag.
	 */
	public void Auto( Task.Provider o_provider, int iReport ) {
		String t = "";
		switch( iReport ) {
			case EventModule.CHANGE_REPORT_START: t = Context().getString( R.string.changing_start ); break;
			case EventModule.CHANGE_RESULT_OK: t = Context().getString( R.string.changing_ok ); break;
			case EventModule.CHANGE_RESULT_CANCELED: t = Context().getString( R.string.changing_ok_cancel ); break;
			case EventModule.CHANGE_RESULT_NOLIST: t = Context().getString( R.string.changing_ok_nolist ); break;
		}
		Auto( o_provider, t, m_type == Type.WIDGET || m_type == Type.TIMER, 0 );
	}
	
	private static final class TapWidget extends WidgetManager.Modifier {
		public TapWidget( Context oContext ) {
			super( oContext, EventModule.WidgetEvents.class, R.layout.widget );
		}
		
		public TapWidget SetIcon( int iIcon ) {
			if( iIcon == 0 )
				iIcon = ( new Config( Context() ).Running( null ).Checked() )
					? R.drawable.anime_on
					: R.drawable.anime_off;
			SetImage( R.id.wid_image, iIcon );
			return this;
		}
		
		public TapWidget SetAction() {
			SetClick(
					R.id.wid_click,
					new StartAction( Context(), EventModule.Events.class, EventID.WIDGET ).Pending() );
			return this;
		}
		
		public TapWidget SetActionNone() {
			SetClick(
					R.id.wid_click,
					new StartAction( Context(), EventModule.Events.class, EventID.NONE ).Pending() );
			return this;
		}
	}
}
