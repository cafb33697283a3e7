/*
 * Main settings screen. It starts and binds the event service, builds its rows only once bound,
 * and sends user actions to the service through the bound interface. A manual change shows a wait
 * dialog that the service's reports close and replace with a result message. The image group list
 * is rebuilt on a worker thread at creation and on each resume, with view work posted to the UI
 * thread, and each group row opens the editor for its group.
 */
package net.renvevan.android.flickwallnet;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.Variant;
import net.renvevan.android.libs.gui.ClickItem;
import net.renvevan.android.libs.gui.DialogManager;
import net.renvevan.android.libs.gui.LayoutManager;
import net.renvevan.android.libs.gui.ListenerInfo;
import net.renvevan.android.libs.gui.MenuInterface;
import net.renvevan.android.libs.gui.OptionMenu;
import net.renvevan.android.libs.gui.ViewsActivity;

public final class MainPanel extends ViewsActivity implements ClickItem.Listener {
	/**
	 * Group rows get ids from this base upward, so row i has id i + 101 and a click maps back to
	 * its index by subtraction.
	 */
	private static final int LIST_ID_BASE = 101;
	
	/**
	 * Lock for mDlg, which the cancel listener, the report callback and configuration changes all
	 * replace or clear.
	 */
	private final Object				mDlgSync = new Object();
	
	private AlertDialog					mDlg;
	/**
	 * Set once the change ends or the user cancels, so the cancel listener acts only on its first
	 * call.
	 */
	private boolean						mDlgFinish;
	private IMainInterface				mIntf;
	LayoutManager.ProgressBarSet		m_image_group_reporter;
	/**
	 * Checked at the start of each image group rebuild; a task it rejects does nothing.
	 */
	private final Task.UniqueFlag		m_image_group_unique = new Task.UniqueFlag();
	/**
	 * Makes m_destroy run its unbind and stop steps at most once.
	 */
	private boolean						m_stop_flag;
	private ImageListService.GroupInfo[]m_group_list;
	private ServiceConnection			m_serv;
	
	/**
	 * Drops the wait dialog reference on a configuration change so later reports no longer dismiss
	 * it; nothing is passed to the new instance.
	 */
	@Override public Object onRetainNonConfigurationInstance() {
		synchronized( mDlgSync ) {
			mDlg = null;
			return null;
		}
	}
	
	/**
	 * Shows a wait dialog whose cancel asks the service to stop, then calls the service with the
	 * activity source type and a callback that forwards each report to mReport. Exceptions are
	 * swallowed.
	 */
	private void mChangeNow() {
		try {
			mDlgFinish	= false;
			mDlg		= DialogManager.NewDialogWAIT(
									new DialogManager.ListenerOK() {
										// Swaps the dialog for a cancelling notice that has no
										// listener, then asks the service to cancel.
										@Override public void onDialogOK( final DialogManager.CommonDialog oDlg, boolean i_cancel ) {
											if( mDlgFinish == false ) {
												mDlgFinish = true;
												synchronized( mDlgSync ) {
													if( mDlg != null ) {
														mDlg.dismiss();
														mDlg = DialogManager.NewDialogWAIT( null, MainPanel.this, getString( R.string.changing_cancel ), false, false );
														mDlg.show();
													}
												}
												try { mIntf.Cancel(); } catch( Throwable e ) {}
											}
										}
									},
									MainPanel.this,
									getString( R.string.changing_start ),
									false,
									false );
			mDlg.show();
			mIntf.ChangeNow( "" + Notification.Type.FROM_ACTIVITY, 
						new IReportCallback.Stub() {
							@Override public void Report( int iReport ) {
								mReport( iReport );
							}
						});
		} catch( Throwable e ) {}
	}
	
	/**
	 * Reports at or below CHANGE_RESULT_OK end the change and close the wait dialog; higher values
	 * are ignored here. Final codes other than the four handled show no message and skip the alarm
	 * reset.
	 */
	private void mReport( int iReport ) {
		if( iReport <= EventModule.CHANGE_RESULT_OK ) {
			// ALL PROC END!
			mDlgFinish = true;
			synchronized( mDlgSync ) {
				if( mDlg != null ) mDlg.dismiss();
				mDlg = null;
			}
			if( Config.GetDebug( this )) Config.Debug( "finish : " + iReport );
			String t = null;
			switch( iReport ) {
				// THREAD TERMINATED!
				case EventModule.CHANGE_RESULT_FATAL: t = getString( R.string.changing_ok_fatal ); break;
				// RUNNING SERVICE...
				case EventModule.CHANGE_RESULT_RUNNING: t = getString( R.string.changing_ok_running ); break;
				// NO LIST ITEMS
				case EventModule.CHANGE_RESULT_NOLIST: t = getString( R.string.changing_ok_nolist );
						 // An empty list also unchecks the running switch on screen, on the UI thread.
						 NewContextTask( new Task(){
							 @Override public void onTask( Status iSt ) {
								 Views().ClickItem( R.id.cfg_running ).SetCheck( false );
							 }
						 }).Async();
						 break;
				// FINISH
				case EventModule.CHANGE_RESULT_OK: t = getString( R.string.changing_ok ); break;
			}
			if( t != null ) {
				final String tt = t;
				// On the UI context, shows the result message, then asks the service to reset its
				// timer.
				NewContextTask( new Task(){
					@Override public void onTask( Status iSt ) {
						DialogManager.NewDialogOK( null, iSt.Context(), tt ).show();
						m_timer_action();	// RESET ALARM
					}
				}).Async();
			}
		}
	}
	
	private LinearLayout mList() {
		return Views().LinearLayout( R.id.cfg_group_list );
	}
	
	/**
	 * Adds one group row captioned with the name and an internal or external label, plus the
	 * selected and total counts only when counting is on.
	 */
	private void mListAdd( LinearLayout.LayoutParams o_p, ImageListService.GroupInfo i_gi, int iIndex, boolean i_show_count ) {
		final ClickItem ci = LayoutManager.Activity.Views.ClickItem( this, R.layout.group );
		ci.SetCaption( Context().getString( R.string.group_list_text, i_gi.name, 
				Context().getString(
						i_gi.external
							? R.string.group_list_external
							: R.string.group_list_internal )));		if( i_show_count ) ci.SetDescription(
															getString(
																	R.string.cfg_edit_list_count,
																	i_gi.selected,
																	i_gi.count
																	)
															);
		ci.setId( iIndex + LIST_ID_BASE );
		ci.SetListener( this );
		mList().addView( ci, o_p );
	}
	
	/**
	 * Opens the group editor with the group's name and external flag; i_group must be a valid
	 * index into m_group_list.
	 */
	private void mEdit( int i_group ) {
		ImageListService.GroupInfo gi = m_group_list[ i_group ];
		StartAction s = new StartAction( this, EditPanel.class );
		s	.PutInterface()
			.Put( Config.EDIT_PANEL_GROUP, gi.name )
			.Put( Config.EDIT_PANEL_EXTERNAL, gi.external )
			.Finish();
		s.Start();
	}
	
	/**
	 * A UI task swaps a progress bar into the list, and this thread waits for it to finish. The
	 * worker thread then counts images and builds the group info, reporting progress into that
	 * bar. Last, it posts a clear and one add per group to the UI thread.
	 */
	void mImageGroupTask( final Task.Status o_st ) {
		if( m_image_group_unique.IsUnique( o_st )) {
			// One-element array carries out of the UI task whether the list view was missing.
			final boolean[] e = new boolean[1];
			o_st.NewContextTask( new Task() {
				@Override public void onTask( Status i_st ) {
					e[0] = mList() == null;
					if( !e[0] ) {
						m_image_group_reporter = new LayoutManager.ProgressBarSet( i_st.Context() );
						mList().removeAllViews();
						mList().addView( m_image_group_reporter.DisplayProgress( true, true, true ));
					}
				}
			}).Wait();
			// Stops when the task should not continue or the list view was missing.
			if( o_st.Continue() && !e[0] ) {
				final boolean cimgf = new Config( o_st.Context() ).IsCountImage().Checked();
				ImageListService.ImageList imglst = new ImageListService.ImageList( o_st.Scope() );
				imglst.CountAllImages();
				m_group_list = imglst.CreateGroupInfoList( o_st,
											m_image_group_reporter,
											new ImageListService.Connection( o_st.Context() ),
											cimgf );
				NewContextTask( new Task() {
					@Override public void onTask( Status st ) {
						mList().removeAllViews();
					}
				}).Async();
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				for( int i=0; i!=m_group_list.length; i++ ) {
					// Copies the loop index so each posted task adds its own group.
					final int c = i;
					NewContextTask( new Task() {
						@Override public void onTask( Status st ) {
							mListAdd( p, m_group_list[ c ], c, cimgf );
						}
					}).Async();
				}
			}
		}
	}
	
	private synchronized void mRunImageGroupTask() {
		if( Views() != null )
			NewThreadTask( new Task() {
				@Override public void onTask( Status st ) {
					mImageGroupTask( st );
				}
			}).Async();
	}
	
	private void m_update_popup( Config i_cfg ) {
		Views().PopupItem( R.id.cfg_running_popup ).Popup( i_cfg.Activated() );
	}
	
	/**
	 * Changes the remaining-time text only while the configuration is activated: the countdown
	 * when running, null text otherwise.
	 */
	private void m_remain_timer_action() {
		String s = null;
		Config c = new Config( this );
		if( c.Activated() ) {
			s = c.Running( null ).Checked()
					? c.IntervalCounterRemainText( DateTime.GetTime() )
					: null;
			Views().SetText( R.id.cfg_remain_time, s );
		}
	}

	/**
	 * Counts all images once inside a Scope section, as the debug line says, for the database
	 * upgrade.
	 */
	void m_update_db() {
		Scope.Task.Section.Start( this, new Scope.Task() {
			@Override public void onTask( Scope o_sc ) {
				Config.Debug( "!! call GetImageCount() for DB upgrade !!" );
				ImageListService.ImageList imglst = new ImageListService.ImageList( o_sc );
				imglst.CountAllImages();
			}
		});
	}
	
	/**
	 * The screen is built only in onServiceConnected, and losing the service closes the activity.
	 */
	@Override
	public void onCreate( Variant.Interface i_local, Variant.Interface i_ext ) {
		new StartAction( this, EventModule.class )
				.Start()
				.Start(
						m_serv = new ServiceConnection() {
							@Override public void onServiceDisconnected( ComponentName iName ) {
								finish();
							}
							@Override public void onServiceConnected( ComponentName iName, IBinder iIntf ) {
								mIntf = IMainInterface.Stub.asInterface( iIntf );
								m_create();
								m_update_db();
							}
						}
				);
	}
	
	/**
	 * Updates the stored version, binds each setting row to its config property, wires the change
	 * and log buttons, then starts the group rebuild and the remaining-time refresh.
	 */
	void m_create() {
		Config cfg = new Config( this );
		Views( R.layout.main );
		cfg.UpdateVersion();
		if( cfg.GetDebug() )
			Config.Debug( "debug mode on" );
		ClickItem.SetProperty( this, Views(), cfg.SizeAdjustmentType() );
		ClickItem.SetProperty( this, Views(), cfg.IntervalCounter( null ) );
		ClickItem.SetProperty( this, Views(), cfg.OrderType() );
		ClickItem.SetProperty( this, Views(), cfg.Running( this ));
		ClickItem.SetProperty( this, Views(), cfg.OffChange( null ) );
		ClickItem.SetProperty( this, Views(), cfg.Icon( null ));
		ClickItem.SetProperty( this, Views(), cfg.Ticker() );
		ClickItem.SetProperty( this, Views(), cfg.Toast() );
		ClickItem.SetProperty( this, Views(), cfg.IsCountImage() );
		Views().Button( new View.OnClickListener(){
				@Override public void onClick( View v ) {
					mChangeNow();
				}
			},
			R.id.cfg_change
			);
		Views().Button( R.id.button_show_log ).setOnClickListener(
				new View.OnClickListener() {
					@Override public void onClick( View v ) {
						new StartAction( MainPanel.this, LogPanel.class ).Start();
					}
				}
				);
		m_update_popup( cfg );
		mRunImageGroupTask();
		// Refreshes the remaining-time text every 1000 ms.
		NewContextTask( new Task() {
			@Override public void onTask( Status st ) {
				m_remain_timer_action();
			}
		}).RepeatTimer( 1000 );
	}
	
	/**
	 * Always unbinds the service. It stops the service and closes when exiting from the menu,
	 * otherwise it stops the service only if the current configuration is not activated.
	 */
	void m_destroy( boolean i_finish ) {
		if( !m_stop_flag ) {
			m_stop_flag = true;
			StartAction sa = new StartAction( this, EventModule.class ).Stop( m_serv );
			if( i_finish ) {
				sa.Stop();
				finish();
			}
			else {
				// CHECK NEW CONFIGURATION
				if( !new Config( this ).Activated() ) {
					sa.Stop();
				}
			}
		}
	}
	
	@Override public void onDestroy() {
		m_destroy( false );
		super.onDestroy();
	}
	
	private void m_timer_action() {
		try {
			mIntf.TimerAction0();
		} catch( Throwable e ) {}
	}
	/**
	 * Timer command to the service: -1 turns it on, 0 turns it off, and a positive value is the
	 * chosen interval index plus one. Failures are swallowed.
	 */
	private void m_timer_action( int i_on_off_interval ) {
		try {
			mIntf.TimerAction1( i_on_off_interval );
		} catch( Throwable e ) {}
	}

	@Override public void onResume() {
		super.onResume();
		mRunImageGroupTask();
	}
	
	@Override protected OptionMenu onOptionMenu() {
		return new OptionMenu( null, new MenuInterface.Selected() {
			@Override public boolean onMenuSelected( MenuInterface.ItemInfo i_info ) {
				int id = i_info.GetID();
				if( id == R.id.menu_about ) Config.AboutDialog( MainPanel.this );
				else if( id == R.id.menu_exit ) {
					DialogManager.NewDialogYESNO(
							new DialogManager.ListenerYESNO() {
								@Override public void onDialogYESNO( DialogManager.CommonDialog o_dlg, boolean i_cancel ) {
									if( !i_cancel ) m_destroy( true );
								}
							}, MainPanel.this, R.string.app_exit ).show();
				}
				return false;
			}
		}, R.menu.main );
	}
	
	/**
	 * Each UpdateProperty call claims the click when the id belongs to its property, so the first
	 * match wins. Ids that no property claims are treated as group rows.
	 */
	@Override public void onItemClicked( ClickItem iItem, ClickItem.EventType iCheck, ListenerInfo i_info ) {
		Config c = new Config( this );
		int id = iItem.getId();
		if( !ClickItem.UpdateProperty( Views(), c.IntervalCounter( new Config.IntervalCounterListener() {
			@Override public void onIntervalCounter( int i_index ) {
				// While running, picking interval index 2 sends 3 to the service.
				if( c.Running( MainPanel.this ).Checked() )
					m_timer_action( i_index + 1 );
			}
		}), id )) {
			if( ClickItem.UpdateProperty( Views(), c.Running( this ), id ) ) {
				m_timer_action( c.Running( this ).Checked() ? -1 /* ON */ : 0 /* OFF */ );
				m_update_popup( c );
			}
			else if( ClickItem.UpdateProperty( Views(), c.OffChange( this ), id )) {
				m_update_popup( c );
			}
			else if(
					   ClickItem.UpdateProperty( Views(), c.SizeAdjustmentType(), id )
					|| ClickItem.UpdateProperty( Views(), c.OrderType(), id )
					|| ClickItem.UpdateProperty( Views(), c.Icon( this ), id )
					|| ClickItem.UpdateProperty( Views(), c.IsCountImage(), id )
					|| ClickItem.UpdateProperty( Views(), c.Ticker(), id )
					|| ClickItem.UpdateProperty( Views(), c.Toast(), id ))
				;
			else {
				// With 5 groups, ids 101 to 105 are accepted, and id 103 edits group 2.
				if( id >= LIST_ID_BASE && id < m_group_list.length + LIST_ID_BASE )
					mEdit( id - LIST_ID_BASE );
			}
		}
	}
}
