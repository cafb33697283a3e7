/*
 * Serves an image list through the library's DataModule hooks: insert, update, delete and query
 * each work through a new image table from MainDatabase, whose resolver comes from ImageListTable.
 * MainDatabase also holds a routine that reads every URI from the version 1 image table, turns
 * content: URIs into file paths through ImageListService, and records each existing file's
 * last-modified time over one shared connection.
 */
package net.renvevan.android.flickwallnet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

@Deprecated
public final class DataModule extends net.renvevan.android.libs.DataModule
{
	protected MainDatabase GetMainDatabase()
	{
		return (MainDatabase) Database();
	}
	public final class MainDatabase extends net.renvevan.android.libs.DataModule.Database
	{
		static final String CONTENT_SCHEME_HEADER = "content:";
		ImageListService.Connection m_conn;
		// --------------------------------------------------
		public MainDatabase()
		{
			super("main.db");
		}
		@Override
		protected void onRegister()
		{
			NewImageTable().Register(false);
		}
		public Table NewImageTable()
		{
			return new Table()
				{
					@Override
					public Resolver Resolver()
					{
						return new ImageListTable(MainDatabase.this.Scope()).GetResolver();
					}
				};
		}
		/**
		 * The connection is opened before walking the rows because each row's PutFileInfo uses
		 * m_conn; a null cursor skips the whole copy.
		 */
		void m_copy_info()
		{
			SQLiteDatabase db = GetRegistrationDB();
			Cursor c = db.query(ImageListTable.TABLE_NAME_V1, new String[] { ImageListTable.COLUMN_URI }, null, null, null, null, null);
			if (c != null) {
				m_conn = new ImageListService.Connection(Scope().Context());
				m_copy_info(c);
				c.close();
			}
		}
		void m_copy_info(Cursor o_c)
		{
			if (o_c.moveToFirst()) {
				do {
					m_copy_info(o_c.getString(0));
				} while(o_c.moveToNext());
			}
		}
		/**
		 * Rows whose URI cannot be parsed or mapped to a path, or whose file no longer exists, are
		 * skipped without error.
		 */
		void m_copy_info(String i_filename)
		{
			String filename = i_filename;
			if (filename != null) {
				Config.Debug("!-!-!-! convert DB uri string : " + filename);
				if (filename.startsWith(CONTENT_SCHEME_HEADER)) {
					Uri uri = ImageListService.UriParse(filename);
					if (uri == null) return;
					filename = ImageListService.UriMediaFileNameString(Scope().Context(), uri);
				}
				if (filename != null) Config.Debug("!-!-!-! result DB string : " + filename);
				if (filename != null) {
					File file = new File(filename);
					if (file.exists()) {
						ImageListService.PutFileInfo(m_conn, null, new ImageListService.ExtraInfo("", file.lastModified()), filename).Finish();
						Config.Debug("!-!-!-! convert ok");
					}
				}
			}
		}
	}
	@Override
	protected Database onDatabase(Database o_pdb)
	{
		return o_pdb == null ? new MainDatabase() : o_pdb;
	}
	protected Table NewImageTable()
	{
		return GetMainDatabase().NewImageTable();
	}
	@Override
	protected int onDelete(final Uri i_uri)
	{
		return NewImageTable().Write().Delete();
	}
	@Override
	protected long onInsert(final Uri i_uri)
	{
		// DatabaseContentsにURIが登録されている
		final String uri = DatabaseContents().getAsString(ImageListTable.COLUMN_URI);
		ImageListTable ilt = new ImageListTable(Scope());
		// Inserts only when InsertFileCheck passes against the read side; otherwise it logs the
		// URI and returns 0.
		if (ilt.InsertFileCheck(getContext(), Database().Read(), uri)) {
			return NewImageTable().Write().Insert();
		}
		new MyLog(Scope()).Log("-- duplicate register Uri : " + i_uri.toString());
		return 0; // duplicate
	}
	@Override
	protected int onUpdate(final Uri i_uri)
	{
		return NewImageTable().Write().Update();
	}
	/**
	 * A path of / queries every row; /<id> queries with the raw id text plus ",1" if Long.decode
	 * accepts it, so /0x2A is passed as "0x2A,1"; any other path or any thrown error leaves the
	 * cursor null.
	 */
	@Override
	protected synchronized final Cursor onQuery(final Uri i_uri)
	{
		Cursor cursor = null;
		if (i_uri.getPath().equals("/")) {
			cursor = NewImageTable().Read().Query();
		} else {
			String id = i_uri.getPath().substring(1);
			try {
				Long.decode(id);
				cursor = NewImageTable().Read().Query(id  + ",1");
			} catch (Throwable t) {
			}
		}
		return cursor;
	}
}
