/*
 * Keeps registered image URIs in a provider-backed table, each row holding the URI text, a time in
 * milliseconds and a random order key. AppendFileURI adds rows, converting content URIs to file
 * URIs; NextImage orders the rows by time or random key and moves to one chosen by the config.
 * GetFileUri, GetFileStream, GetTime and DeleteCurrentImage then act on the row m_db points at,
 * and GetFileUri rewrites a stored content URI as its file form.
 */
package net.renvevan.android.flickwallnet;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.renvevan.android.libs.ContentModule;
import net.renvevan.android.libs.DataModule.Resolver;
import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Scope;

@Deprecated
public final class ImageListTable {

	/**
	 * COLUMN_TIME holds milliseconds: AppendFileURI stores either the current time or media
	 * seconds multiplied by 1000.
	 */
	public static final String
		TABLE_NAME_V1 = "t_list",
		COLUMN_ID = BaseColumns._ID,
		COLUMN_URI = "m_uri", SCHEME_CONTENT = "content",
		COLUMN_EXT_TITLE = MediaColumns.TITLE,
		COLUMN_TIME = MediaColumns.DATE_MODIFIED,
		COLUMN_DATA = "m_data",
		COLUMN_RANDOM = "m_rnd";
	/**
	 * The URI sits at index 1 of NEXT_IMAGE_COLUMNS, which is why NextImage reads column 1.
	 */
	private static final String[] ONLY_ID_COLUMNS = new String[]{ COLUMN_ID },
		NEXT_IMAGE_COLUMNS = new String[]{ COLUMN_ID, COLUMN_URI };

	private final DataTable				m_db;
	private final Context	 Context(){ return m_db.Context(); }

	public final class DataTable extends Resolver {

		public DataTable( final Scope o_scope, final int i_res_id ) {
			super( o_scope, i_res_id );
		}

		@Override
		public TableName[] TableNameList() {
			return new TableName[]{ new TableName( TABLE_NAME_V1, 300 ) };
		}

		@Override
		public String[] ColumnList() {
			// Entries alternate column name and SQL type.
			return new String[]{
				COLUMN_ID, "INTEGER",
				COLUMN_URI, "TEXT",
				COLUMN_TIME, "INTEGER",
				COLUMN_DATA, "BLOB",
				COLUMN_RANDOM, "INTEGER" };
		}

	}

	public Resolver	GetResolver(){ return m_db; }

	public ImageListTable( final Scope o_c ) {

		m_db = new DataTable( o_c, R.string.app_authority );
	}

	public long	GetID() {
		return m_db.ReadID();
	}

	/**
	 * Returns the stored URI, or for a content URI its resolved file form, and writes that form
	 * back to the row with the current id so later reads skip the conversion. An unresolved
	 * content URI or any exception gives null.
	 */
	public Uri	GetFileUri(){
		try {
			final String	str = m_db.ReadString( COLUMN_URI );
			Uri uri = Uri.parse( str );
			if( SCHEME_CONTENT.equals( uri.getScheme() ) ) {
				// convert to file uri
				Config.Debug( "convert uri from : " + str );
				uri = ContentModule.UriMediaFileName( Context(), uri );
				if( uri == null ) return null;
				Config.Debug( "convert uri to file : " + uri.toString() );
				Long id = m_db.ReadID();
				if( id != null ) {
					ContentValues cv = new ContentValues();
					cv.put( COLUMN_URI, uri.toString() );
					m_db.Update( "", cv, COLUMN_ID + "='" + id + "'" );
				}
			}
			return uri;
		} catch( Throwable e ) {
			return null;
		}
	}

	public InputStream	GetFileStream(){
		try {
			// A null URI, a missing file or any exception gives null.
			final Uri u = GetFileUri();
			// A file: URI opens its path; any other text is a path already.
			return u == null ? null : new FileInputStream( ContentResolver.SCHEME_FILE.equals( u.getScheme() ) ? u.getPath() : u.toString() );
		} catch( Throwable e ){ return null; }
	}

	/**
	 * Resolves the stored URI and returns that file's modification time; any exception gives 0.
	 */
	public long	GetTime(){
		try {
			final Uri u = ContentModule.UriMediaFileName( Context(), Uri.parse( m_db.ReadString( COLUMN_URI ) ) );
			return ( new File( u.toString() ) ).lastModified();
		} catch( Throwable e ){
			return 0;
		}
	}

	public String	GetDate(){
		return DateTime.GetSQLDate( GetTime() );
	}

	public void		DeleteCurrentImage(){
		// Deletes the row whose id equals the current row's id.
		m_db.Delete( "", COLUMN_ID + '=' + GetID() );
	}

	public int		GetImageCount(){
		return m_db.CursorCount( "", ONLY_ID_COLUMNS, null );
	}

	/**
	 * TIME_ASCD sorts by time ascending, TIME_DESC descending and RANDOM by the random key.
	 */
	public NextImage	NextImage( MyLog o_log, Config o_config ){
		switch( o_config.OrderType().Value() ) {
			case TIME_ASCD:
				m_db.Cursor( "", NEXT_IMAGE_COLUMNS, null, COLUMN_TIME );
				break;
			case TIME_DESC:
				m_db.Cursor( "", NEXT_IMAGE_COLUMNS, null, COLUMN_TIME + " desc" );
				break;
			case RANDOM:
				m_db.Cursor( "", NEXT_IMAGE_COLUMNS, null, COLUMN_RANDOM );
				break;
		}

		final int num = m_db.CursorCount(); o_log.Debug( "image list num : " + num );

		if( num == 0 ) { return new NextImage(); }
		else {
			final int idx = o_config.NextOrderIndex( num );
			m_db.CursorMove( idx );
			o_log.Debug( "image index : " + idx );
			try {
				// Both the file name and the URI come from the stored URI text; a read failure
				// gives NO_IMAGE.
				return new NextImage( m_db.ReadString( 1 ), Uri.parse( m_db.ReadString( 1 ) ) );
			} catch( Throwable e ) {
				return new NextImage();
			}
		}

	}

	/**
	 * True when either the URI text or its resolved file form is stored; a null URI gives false.
	 */
	public boolean	IsUriSelected( Uri iUri ){
		if( iUri == null ) return false;
		final String s = iUri.toString();
		final Uri u = ContentModule.UriMediaFileName( Context(), iUri );
		return( m_db.CursorCount(
			"", ONLY_ID_COLUMNS, COLUMN_URI + "=?", new String[]{ s } ) > 0 )? true :
			( u != null && m_db.CursorCount(
				"", ONLY_ID_COLUMNS, COLUMN_URI + "=?", new String[]{ u.toString() } ) > 0 )
				? true : false;
	}

	/**
	 * True only when neither the raw text nor its resolved file URI is stored. An unresolved URI
	 * gives false, but an exception while resolving still falls through to true.
	 */
	public boolean	InsertFileCheck(
		final Context i_context, SQLiteDatabase i_db, final String i_uri_string ) {
		boolean	result = false;
		if( m_db.CursorCount(
			i_db, ONLY_ID_COLUMNS,
			COLUMN_URI + "=?", new String[]{
				i_uri_string } ) == 0 ) { try {
			final Uri u = ContentModule.UriMediaFileName(
				i_context, Uri.parse( i_uri_string ) );
			if( u == null ) return false;
			if( m_db.CursorCount(
				i_db, ONLY_ID_COLUMNS,
				COLUMN_URI + "=?", new String[]{
					u.toString() } ) != 0 ) return false;
		} catch( Throwable e ) {}
			result = true; }
		return result;
	}

	/**
	 * The path is computed before any delete; rows matching the raw text and the path form are
	 * both removed, and exceptions are ignored.
	 */
	public void		RemoveFileURI( final Uri iUri ) {
		try {
			// uri to remove
			final String s = iUri.toString();
			// file path of uri
			final String path = ContentModule.UriMediaFileNameString( Context(), iUri );
			m_db.Delete( "", COLUMN_URI + "=?", new String[]{ s } );
			if( path != null ) m_db.Delete(
				"", COLUMN_URI + "=?", new String[]{ path } );
		} catch( Throwable e ) {
		}
	}

	/**
	 * Returns null when a content URI cannot be resolved or on any exception, an empty array when
	 * the insert fails, and otherwise one message line. Time defaults to now; for a content URI
	 * with an id and base, the media date_modified seconds replace it, e.g. 1,500 s becomes
	 * 1,500,000 ms. The random key falls in 0..999,999.
	 */
	public String[] AppendFileURI( Uri iUri ) {
		String[] ss = null;
		String s;
		try {
			final boolean contf = SCHEME_CONTENT.equals( iUri.getScheme() );
			Uri u;
			if( contf ) {
				u = ContentModule.UriMediaFileName( Context(), iUri );
				if( u == null ) return null;
			} else { u = iUri; }
			final boolean dbg = Config.GetDebug( Context() );
			if( dbg ) {
				Config.Debug( "source uri : " + iUri.toString() );
				Config.Debug( "converted uri : " + u );
			}
			final String ustr = u.toString();
			long tim = DateTime.GetTime();
			if( contf ) {
				final long id = ContentModule.UriID( iUri );
				final Uri bu = ContentModule.UriBase( iUri );
				if( id != 0 && bu != null ) {
					m_db.Cursor(
						m_db.Context(), bu, new String[]{
							MediaColumns.DATE_MODIFIED }, "_id=" + id );
					if( m_db.CursorFirst() ) {
						Long l = m_db.ReadLong( 0 );
						if( l != null ) tim = l * 1000;
					}
				}
			}
			ContentValues cv = new ContentValues();
			cv.put( COLUMN_URI, ustr );
			cv.put( COLUMN_TIME, tim );
			cv.put( COLUMN_RANDOM, ( int )( Math.random() * 1000000 ) );
			if( m_db.Insert( "", cv ) == null ) return new String[ 0 ];
			s = m_db.ReadString( 1 ) + "\n" + DateTime.GetSQLDate( tim ) +
				"\n" + Context().getString( R.string.dlg_register_ok );
		} catch( Throwable e ){
			s = null;
		}
		if( s != null ) {
			ss = new String[1];
			ss[0] = s;
		}
		return ss;
	}

	/**
	 * Same shape as the NextImage result in ImageListService: a null URI means NO_IMAGE.
	 */
	public static final class NextImage {

		public enum Error { NONE, INVALID_URI, NO_IMAGE }
		public final Error error; public final Uri image_uri; public final String image_file_name;

		NextImage(){
			error = Error.NO_IMAGE; image_file_name = null; image_uri = null;
		}

		NextImage( String i_file_name, Uri i_uri ) {
			error = i_uri == null ? Error.NO_IMAGE : Error.NONE; image_file_name = i_file_name; image_uri = i_uri;
		}

	}

}
