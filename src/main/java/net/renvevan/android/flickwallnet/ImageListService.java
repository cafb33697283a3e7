/*
 * Keeps a list of chosen image files in the app's own variant store and reads the platform media
 * store to group, count and list images. PutFileInfo writes one entry keyed by file path, with a
 * file time and a random order key. CleanFileUri drops entries whose file is gone. NextImage.Get
 * sorts the entries and picks one. ImageList queries the internal and external media tables;
 * CountAllImages must run before CreateGroupInfoList, because the grouping walks the lists it
 * loads and uses the total it records.
 */
package net.renvevan.android.flickwallnet;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.renvevan.android.libs.ContentModule;
import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.Variant.Array;
import net.renvevan.android.libs.Variant.Interface;
import net.renvevan.android.libs.Variant.PutInterface;
import net.renvevan.android.libs.gui.ProgressReporter;

public final class ImageListService extends ContentModule {

	/**
	 * The same name is passed to onDatabase and to Connection, so both reach one store.
	 */
	static final String	LOCAL_NAME	= "imglst";
	static final String	FILE_NAME_KEY2 = "filename";
	static final String	FILE_TIME_KEY2 = "filetime";
	static final String	RANDOM_ORDER_KEY2 = "rndord";

	@Override protected Database onDatabase( boolean i_init ) {
		return new VariantDatabase( this, LOCAL_NAME );
	}

	static final class Connection extends ContentModule.VariantDatabase.Connection {

		Connection( Context o_context ) { super( o_context, LOCAL_NAME ); }

	}

	/**
	 * Path and time come from i_fi when it is given, else from i_filename and i_ext, so i_ext must
	 * be non-null whenever i_fi is null; returns null when no entry interface is obtained.
	 */
	static PutInterface PutFileInfo( Connection o_conn, FileInfo i_fi, ExtraInfo i_ext, String i_filename ) {
		Interface vi = o_conn.NewInterface( FILE_NAME_KEY2, ( i_fi != null ? i_fi.file_path : i_filename ) );
		PutInterface pi;
		if( vi == null ) { pi = null; }
		else {
			pi = vi.PutInterface();
			pi.Put( FILE_TIME_KEY2, ( i_fi != null ? i_fi.file_time : i_ext.date_long ) );
			// Math.random() is in [0,1), so the key is 0..65535; for example 0.5 gives 32768.
			pi.Put( RANDOM_ORDER_KEY2, ( int )( Math.random() * 65536.0 ) );
		}
		return pi;
	}

	/**
	 * Walks every stored entry and deletes each one whose path no longer names an existing file.
	 */
	static void CleanFileUri( Task.Status o_st ) {
		Connection c = new Connection( o_st.Context() );
		Array.Interface arr = c.NewInterface( FILE_NAME_KEY2, null, null );
		// The do-while body runs only after MoveFirst succeeds, so an empty list deletes nothing.
		if( arr.MoveFirst() ) do {
			Interface i = arr.Variant( 0 );
			File f = new File( i.Get( FILE_NAME_KEY2 , "" ) );
			if( ! f.exists() ) { c.DeleteInterface( i ); }
		} while( arr.MoveNext() );
	}

	static final class ImageList {
		static final Uri URI_INNER = Media.INTERNAL_CONTENT_URI, URI_OUTER = Media.EXTERNAL_CONTENT_URI;
		static final String COLUMN_GROUP = Media.BUCKET_DISPLAY_NAME, COLUMN_ID = Media._ID,
			COLUMN_FILE = Media.DATA, COLUMN_TITLE = Media.TITLE, COLUMN_DATE = Media.DATE_ADDED;
		static final String[] COLUMNS_GROUP_FILE = { COLUMN_GROUP, COLUMN_FILE },
			COLUMNS_ID_FILE_DATE = { COLUMN_ID, COLUMN_FILE, COLUMN_DATE },
			COLUMNS_DATE_TITLE = { COLUMN_DATE, COLUMN_TITLE };

		private final ConventionalDatabase.Interface	m_inner;
		private final ConventionalDatabase.Interface	m_outer;
		/**
		 * Each query passes the previous list back into NewInterface and stores the new one here,
		 * and CreateGroupInfoList later walks whatever list is held.
		 */
		private Array.Interface									m_lst_outer;
		private Array.Interface									m_lst_inner;
		/**
		 * Stays null for the counting constructor; only the group constructor fills it.
		 */
		private final FileInfo[]								m_files;

		ImageList( Scope o_scope ) {
			m_inner = new ConventionalDatabase.Connection( o_scope, URI_INNER );
			m_outer = new ConventionalDatabase.Connection( o_scope, URI_OUTER );
			m_files = null;
		}

		/**
		 * Loads group and file columns for every row on both sides and records the combined row
		 * count in m_size for progress reporting.
		 */
		int CountAllImages() {
			m_lst_inner = m_inner.NewInterface( m_lst_inner, null, COLUMNS_GROUP_FILE, null );
			m_lst_outer = m_outer.NewInterface( m_lst_outer, null, COLUMNS_GROUP_FILE, null );
			return m_size();
		}

		/**
		 * Loads only the rows of one side whose bucket name equals i_group, sizes m_files to that
		 * row count and fills it from index 0; m_size is left at 0 here.
		 */
		ImageList( Scope o_scope, String i_group, boolean i_external ) {
			m_inner = new ConventionalDatabase.Connection( o_scope, URI_INNER );
			m_outer = new ConventionalDatabase.Connection( o_scope, URI_OUTER );
			final ConventionalDatabase.Condition c = new ConventionalDatabase.Condition(
				COLUMN_GROUP + " = ?", new String[] { i_group } );
			if( i_external ) {
				m_lst_outer = m_outer.NewInterface( m_lst_outer, null, COLUMNS_ID_FILE_DATE, c );
				m_files = new FileInfo[ m_lst_outer == null ? 0 : m_lst_outer.Size() ];
				m_files( m_lst_outer, URI_OUTER, 0 );
			} else {
				m_lst_inner = m_inner.NewInterface( m_lst_inner, null, COLUMNS_ID_FILE_DATE, c );
				m_files = new FileInfo[ m_lst_inner == null ? 0 : m_lst_inner.Size() ];
				m_files( m_lst_inner, URI_INNER, 0 );
			}
		}

		FileInfo[] Files() { return m_files; }

		/**
		 * Splits the URI into id and base and queries the internal table when the base equals
		 * URI_INNER, otherwise the external one, replacing that side's held list. No matching row
		 * gives an empty title and time 0; a row without a title gives "(unknown)".
		 */
		ExtraInfo ExtraInfoFromUri( Uri i_uri_with_id ) {
			long id = ImageListService.UriID( i_uri_with_id );
			Uri base = ImageListService.UriBase( i_uri_with_id );
			final ConventionalDatabase.Condition c = new ConventionalDatabase.Condition(
				COLUMN_ID + "=" + id );
			Array.Interface va;
			if( URI_INNER.equals( base ) ) {
				va = m_inner.NewInterface( m_lst_inner, null, COLUMNS_DATE_TITLE, c );
				m_lst_inner = va;
			} else {
				va = m_outer.NewInterface( m_lst_outer, null, COLUMNS_DATE_TITLE, c );
				m_lst_outer = va;
			}
			final ExtraInfo ext; if( ! ( va != null && va.MoveFirst() ) ) {
				ext = new ExtraInfo( "", 0L );
			} else {
				Interface vi = va.Variant( 0 );
				ext = new ExtraInfo(
					vi.Get( COLUMN_TITLE , "(unknown)" ), vi.Get( COLUMN_DATE , 0L ) );
			}
			return ext;
		}

		private int m_prog;

		/**
		 * Inner rows are walked before outer rows, with m_prog reset so progress runs 1..m_size
		 * across both. Groups are keyed by bucket name alone, so one name on both sides ends as
		 * one GroupInfo, and the array order follows HashMap iteration.
		 */
		GroupInfo[] CreateGroupInfoList(
			final Task.Status o_pvd, final ProgressReporter o_prog, Connection o_connection, boolean i_count ) {
			Map<String, GroupInfo> m = new HashMap<String, GroupInfo>();
			m_prog = 0;
			if( m_lst_inner != null ) { m_map( o_pvd, o_prog, m, o_connection, m_lst_inner, false, i_count ); }
			if( m_lst_outer != null ) { m_map( o_pvd, o_prog, m, o_connection, m_lst_outer, true, i_count ); }
			final GroupInfo[] gis = new GroupInfo[ m.size() ]; int i = 0; for( Map.Entry<String, GroupInfo>
				gi : m.entrySet() ) { gis[ i ++ ] = gi.getValue(); }
			return gis;
		}

		/**
		 * Without i_count each row puts a fresh GroupInfo, so the last row of a name wins. With
		 * i_count the first row creates it with count 1 and later rows add one. selected rises
		 * when the row's file path already has an entry in o_connection.
		 */
		void m_map(
			Task.Status o_pvd, final ProgressReporter o_prog, Map<String, GroupInfo> o_map,
			Connection o_connection, Array.Interface i_intf, boolean i_external, boolean i_count ) {
			if( i_intf != null && i_intf.MoveFirst() ) do {
				// Final copies are captured by the async task, since m_prog keeps changing; with 3
				// inner and 2 outer rows it reports 1/5 through 5/5.
				final int n = m_size, c = ++ m_prog;
				o_pvd.NewContextTask( new Task() { @Override public void onTask( Task.Status o_st ) {
					o_prog.SetProgress( c, n );
				}} ).Async();
				Interface i = i_intf.Variant( 0 );
				String s = i.Get( COLUMN_GROUP , ( String ) null );
				if( s != null ) {
					if( ! i_count ) { o_map.put( s, new GroupInfo( s, i_external ) ); }
					else {
						GroupInfo gi = o_map.get( s );
						if( gi != null ) { ++ gi.count; }
						else { gi = new GroupInfo( s, i_external ); o_map.put( s, gi ); }
						s = i.Get( COLUMN_FILE , ( String ) null );
						if( s != null ) {
							if( o_connection.ThisInterface( FILE_NAME_KEY2, s ) != null )
								{ ++ gi.selected; }
						}
					}
				}
			} while( i_intf.MoveNext() && o_pvd.Continue() ); }

		private int m_size;
		/**
		 * Sums both sides' row counts, treating a missing list as 0, and caches the total in
		 * m_size.
		 */
		private int m_size() {
			return m_size = ( m_lst_inner == null ? 0 : m_lst_inner.Size() )
				+ ( m_lst_outer == null ? 0 : m_lst_outer.Size() );
		}

		/**
		 * Writes one FileInfo per row starting at i_start and returns the next free index; m_files
		 * is sized to the row count, so starting at 0 fills it exactly.
		 */
		private final int m_files( Array.Interface i_intf, Uri i_base_uri, int i_start ) {
			if( i_intf != null && i_intf.MoveFirst() ) do {
				final int i = i_start ++;
				Interface vi = i_intf.Variant( 0 );
				m_files[ i ] = new FileInfo(
					vi.Get( COLUMN_FILE, "none" ), vi.Get( COLUMN_DATE, 0L ), i_base_uri, vi.Get( COLUMN_ID, 0 ) );
			} while( i_intf.MoveNext() );
			return i_start;
		}

	}

	static final class GroupInfo {
		/**
		 * count starts at 1 because the row that creates the group already counts.
		 */
		final String name; final boolean external; int count = 1, selected = 0;
		GroupInfo( String i_name, boolean i_ext ) { name = i_name; external = i_ext; }
		@Override public int hashCode() { return ( name + ( external ? "-ext" : "-inr" ) ).hashCode(); }
	}

	static final class FileInfo {
		/**
		 * content_uri joins the base and id; extras is true only for the external media table.
		 */
		final String file_path; final long file_time; final Uri content_uri; final int content_id; final boolean extras;
		FileInfo( String o_name, long o_time, Uri i_base_uri, int i_content_id ) {
			file_path = o_name; file_time = o_time; content_uri = ImageListService.UriID( i_base_uri, i_content_id );
			content_id = i_content_id; extras = i_base_uri.equals( ImageList.URI_OUTER );
		}
	}

	static final class ExtraInfo {
		// date is formatted from i_date in seconds, as the media-store callers pass it; DataModule
		// passes ms, which date_long keeps as it is.
		final String title; final long date_long; final String date;
		ExtraInfo( String i_title, long i_date ) {
			title = i_title; date_long = i_date; date = DateTime.GetSQLDate( i_date * 1000 );
		}
	}

	public static final class NextImage {

		public enum Error { NONE, INVALID_URI, NO_IMAGE }
		public final Error error; public final Uri image_uri; public final String image_file_name;

		NextImage() { error = Error.NO_IMAGE; image_file_name = null; image_uri = null; }

		NextImage( String i_file_name, Uri i_uri ) {
			error = i_uri == null ? Error.NO_IMAGE : Error.NONE; image_file_name = i_file_name; image_uri = i_uri;
		}

		/**
		 * An order type other than the three listed leaves va null. Each failed step returns a
		 * NO_IMAGE result. The content URI is looked up in external media first and then internal;
		 * when neither is found the result is NO_IMAGE but still carries the file name.
		 */
		static NextImage Get( MyLog oLog, Config oConfig ) {
			final Connection c = new Connection( oConfig.Context() );
			Array.Interface va = null;
			switch( oConfig.OrderType().Value() ) {
				case TIME_ASCD: va = c.NewInterface( ImageListService.FILE_TIME_KEY2, null, null, true ); break;
				case TIME_DESC: va = c.NewInterface( ImageListService.FILE_TIME_KEY2, null, null, false ); break;
				case RANDOM: va = c.NewInterface( ImageListService.RANDOM_ORDER_KEY2, null, null, false ); break;
			}
			if( va == null ) { return new NextImage(); }
			final int num = va.Size(); oLog.Debug( "image list num : " + num );
			if( num <= 0 ) { return new NextImage(); }
			// NextOrderIndex(num) picks the position within the sorted list; a failed move yields
			// no image.
			if( ! va.MoveIndex( oConfig.NextOrderIndex( num ) ) ) { return new NextImage(); }
			final Interface vi = va.Variant( 0 ); if( vi == null ) { return new NextImage(); }
			final String fn = vi.Get( ImageListService.FILE_NAME_KEY2, "" );
			Uri u = UriMediaContent( oConfig.Context(), ImageList.URI_OUTER, fn );
			if( u == null ) { u = UriMediaContent( oConfig.Context(), ImageList.URI_INNER, fn ); }
			return new NextImage( fn, u );
		}

	}

}
