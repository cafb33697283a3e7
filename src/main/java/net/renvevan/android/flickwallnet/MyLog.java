/*
 * Debug-log accessor tied to the app's debug-log authority resource, using the same resource and
 * value of 100 as LogModule. Its static helpers resolve that authority and its Uri.
 */
package net.renvevan.android.flickwallnet;

import android.content.Context;
import android.net.Uri;

import net.renvevan.android.libs.DataModule.DebugLog;
import net.renvevan.android.libs.Scope;

public final class MyLog extends DebugLog {
	public static String GetAuthority( Context i_context ) {
		return DebugLog.GetAuthority( i_context, R.string.app_authority_debuglog );
	}
	
	public static Uri GetAuthorityUri( Context i_context ) {
		return DebugLog.GetAuthorityUri( i_context, R.string.app_authority_debuglog );
	}
	
	public MyLog( Scope oC ) {
		super( oC, R.string.app_authority_debuglog, 100 );
	}
}
