/*
 * Shows the whole stored debug log as text by reading the date and text columns of every row
 * through a cursor with an empty selection.
 */
package net.renvevan.android.flickwallnet;

import net.renvevan.android.libs.Variant;
import net.renvevan.android.libs.gui.ViewsActivity;

public class LogPanel extends ViewsActivity {
	private MyLog m_log;
	
	@Override
	public void onCreate( Variant.Interface i_bundle, Variant.Interface i_intent ) {
		Views( R.layout.log );
		m_log = new MyLog( Scope() );
		m_log.Cursor( "", new String[]{ "date", "text" });
		StringBuffer sb = new StringBuffer();
		for( int i=0; i!=m_log.CursorCount(); i++ ) {
			m_log.CursorMove( i );
			// Columns 0 and 1 follow the order requested above, date then text, and each row
			// becomes its own block of lines.
			sb	.append( "\nDate: " ).append( m_log.ReadString( 0 ))
				.append( "\n" ).append( m_log.ReadString( 1 ))
				.append( "\n" );
		}
		Views().TextView( R.id.log_text ).setText( sb.toString() );
	}
}
