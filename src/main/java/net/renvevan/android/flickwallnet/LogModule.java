/*
 * Serves the debug log as a data module: every delete, insert, query and update builds a new log
 * table from the module's database and passes the call to it, ignoring the Uri. The database file
 * name comes from the configured app name, and registering the database registers one log table.
 */
package net.renvevan.android.flickwallnet;

import android.database.Cursor;
import android.net.Uri;

import net.renvevan.android.libs.DataModule;

public class LogModule extends DataModule {
	
	final class LogDatabase extends Database {
		public LogDatabase() {
			super( Config.GetName( LogModule.this.getContext() ) + ".db.debuglogs" );
		}
		
		LogTable NewLogTable() {
			return new LogTable() {
				@Override public DebugLog NewDebugLog() {
					return new DebugLog( LogDatabase.this.Scope(), R.string.app_authority_debuglog, 100 );
				}
			};
		}
		
		@Override protected void onRegister() {
			NewLogTable().Register( true );
		}
	}
	
	LogDatabase GetDatabase() {
		return ( LogDatabase )Database();
	}
	
	Database.LogTable NewLogTable() {
		return GetDatabase().NewLogTable();
	}
	
	/**
	 * Keeps the database it is given and builds a LogDatabase only when given null.
	 */
	@Override protected final synchronized Database onDatabase( Database o_pdb ) {
		return o_pdb == null
				? new LogDatabase()
				: o_pdb;
	}
	
	@Override protected final synchronized int onDelete( Uri uri ) {
		return NewLogTable().DeleteLog();
	}
	@Override protected final synchronized long onInsert( Uri uri ) {
		return NewLogTable().InsertLog();
	}
	@Override protected final synchronized Cursor onQuery( Uri uri ) {
		return NewLogTable().QueryLog();
	}
	@Override protected final synchronized int onUpdate( Uri uri ) {
		return NewLogTable().UpdateLog();
	}
}
