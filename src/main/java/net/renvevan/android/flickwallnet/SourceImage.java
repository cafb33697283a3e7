/*
 * Reads image rows from the media store through ImageContent, while an ImageListTable answers
 * which image URIs are selected. One constructor fetches id, bucket name and path for every image
 * and feeds GetGroup. The other fetches id, title and date for a single bucket and serves GetTitle
 * and GetDate.
 */
package net.renvevan.android.flickwallnet;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.Hashtable;
import java.util.Map;

import net.renvevan.android.libs.DateTime;
import net.renvevan.android.libs.Scope;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.media.ImageContent;

@Deprecated
public final class SourceImage extends ImageContent
{
	public static final String
		COLUMN_ID=MediaStore.Images.ImageColumns._ID,
		COLUMN_GROUP=MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
		COLUMN_TITLE=MediaStore.Images.ImageColumns.TITLE,
		COLUMN_DATE=MediaStore.Images.ImageColumns.DATE_MODIFIED,
		COLUMN_URI=MediaStore.Images.ImageColumns.DATA;

	private final ImageListTable m_list;

	public SourceImage(Scope o_context)
	{
		super(o_context,new String[]{COLUMN_ID,COLUMN_GROUP,COLUMN_URI},null);
		m_list=new ImageListTable(o_context);
	}

	public SourceImage(Scope o_context,String i_group)
	{
		// 引用符を二重化してグループ名をエスケープ
		super(o_context,new String[]{COLUMN_ID,COLUMN_TITLE,COLUMN_DATE},COLUMN_GROUP+"=\""+(i_group==null?null:i_group.replace("\"","\"\""))+"\"");
		m_list=new ImageListTable(o_context);
	}

	public String GetDate()
	{
		final Long dd=ReadLong(COLUMN_DATE);
		// DATE_MODIFIED holds seconds, so it is scaled to milliseconds; a missing value yields
		// "unknown".
		return (dd==null)?"unknown":DateTime.GetSQLDate(dd*1000);
	}

	public String GetTitle()
	{
		return ReadString(COLUMN_TITLE);
	}

	public static final class Counter
	{
		/**
		 * count starts at 1 because a Counter is created on a bucket's first row.
		 */
		public int count=1,selected=0;
		
		public Counter add()
		{
			++count;
			return this;
		}
	}
	
	public static final class Group
	{
		public final String group;
		public final int count,selected;
		public final boolean counted_flag;
		
		public Group(String i_group,int i_count,int i_selected,boolean i_counted_flag)
		{
			group=i_group;
			count=i_count;
			selected=i_selected;
			counted_flag=i_counted_flag;
		}
	}
	
	public interface Reporter
	{
		public void SetCount(int col,int fin);
	}
	
	/**
	 * Tallies rows per bucket name; for A, A, B with i_count true, A gets count 2 and B count 1,
	 * but with i_count false every count stays 1. Rows with no bucket name are skipped, and
	 * entries come out in Hashtable order.
	 */
	public Group[] GetGroup(Reporter o_reporter,boolean i_count,Task.Status i_st)
	{
		Hashtable<String,Counter> h=new Hashtable<String,Counter>();
		Group[] g;

		if(CursorFirst())
		{
			int pos=0;
			do{
				int id=GetGroupIndex();
				// The reporter receives the zero-based row position and the total row count.
				if(o_reporter!=null)o_reporter.SetCount(pos++,CursorCount());					
				
				String tag=ReadString(COLUMN_GROUP);
				if(tag!=null)
				{
					Counter c=h.get(tag);
					if(c==null)
						h.put(tag,c=new Counter());
					else
					if(i_count)
						h.put(tag,c.add());
						
					if(i_count)
					{
						// A group index of 0 reads the URI against INTERNAL_URI; any other index
						// reads it against EXTERNAL_URI.
						Uri uri=ReadUri(id==0?INTERNAL_URI:EXTERNAL_URI);
						c.selected+=(m_list.IsUriSelected(uri)?1:0);
					}
				}
			}while(((i_st==null)||i_st.Continue())&&CursorNext());

			// A cancelled scan returns an empty array instead of partial tallies.
			if((i_st!=null)&&!i_st.Continue())
				g=new Group[0];
			else
			{
				int i=0,fin=h.size();
				g=new Group[fin];
				for(Map.Entry<String,Counter> e:h.entrySet())
					g[i++]=new Group(e.getKey(),e.getValue().count,e.getValue().selected,i_count);
			}
		}
		else
			g=new Group[0];
		
		return g;
	}
}
