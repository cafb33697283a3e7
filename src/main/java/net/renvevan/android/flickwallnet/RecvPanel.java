/*
 * Registers an image shared into the app in its image list and reports the result in an OK dialog.
 * onCreate shows a wait dialog and hands m_main to a task from NewThreadTask. m_main takes the URI
 * from the start data, or else from EXTRA_STREAM, and maps it to a media file name. It then posts
 * its dialog work back through NewContextTask. Closing any result dialog ends the activity.
 */
package net.renvevan.android.flickwallnet;

import android.content.Intent;
import android.net.Uri;

import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.Variant;
import net.renvevan.android.libs.gui.DialogManager;
import net.renvevan.android.libs.gui.ViewsActivity;

public class RecvPanel extends ViewsActivity implements DialogManager.ListenerOK
{
	private DialogManager.CommonDialog mWait;

	@Override
	public void onCreate(final Variant.Interface i_bundle, final Variant.Interface i_intent)
	{
		mWait=DialogManager.NewDialogWAIT(null,this,null,false,false);
		mWait.show();
		NewThreadTask(
				new Task(){
					@Override
					public void onTask(Task.Status st)
					{
						m_main(st);
					}
				}).Async();
	}

	private void m_main(Task.Status o_st)
	{
		Variant.Interface vi=StartActionInterface();
		Uri u=vi.Uri(StartAction.DATA);
		if(u==null)u=vi.Uri(Intent.EXTRA_STREAM);
		String fn=(u==null)?null:ImageListService.UriMediaFileNameString(this,u);
		// A null file name means the URI could not be mapped to a media file, so nothing is
		// written.
		if((u==null)||(fn==null))
		{
			NewContextTask(
					new Task(){
						@Override
						public void onTask(Task.Status st)
						{
							mWait.dismiss();
							
							// 取得できず
							DialogManager.NewDialogOK(RecvPanel.this,RecvPanel.this,R.string.dlg_confirm,R.string.dlg_register_fail).show();
						}
					}).Async();
			return;
		}
		
		// ワーク用クラス生成
		ImageListService.Connection c=new ImageListService.Connection(this);
		ImageListService.ImageList ilst=new ImageListService.ImageList(o_st.Scope());
		ImageListService.ExtraInfo ei=ilst.ExtraInfoFromUri(u);
		
		// 既に存在していないかを検出
		final boolean non=c.NewInterface(ImageListService.FILE_NAME_KEY2,fn).Get(ImageListService.RANDOM_ORDER_KEY2,-1)<0;
		if(non)
		{
			// レコード書き込み
			ImageListService.PutFileInfo(c,null,ei,fn).Finish();
		}
		
		NewContextTask(
				new Task(){
					@Override
					public void onTask(Task.Status st)
					{
						mWait.dismiss();
						
						// 結果報告
						if(non)
							DialogManager.NewDialogOK(RecvPanel.this,RecvPanel.this,R.string.dlg_confirm,R.string.dlg_register_ok).show();
						else
							DialogManager.NewDialogOK(RecvPanel.this,RecvPanel.this,R.string.dlg_confirm,R.string.dlg_register_exist).show();
					}
				}).Async();
	}

	@Override
	public void onDialogOK(DialogManager.CommonDialog oDlg, boolean iCancel)
	{
		// Both OK and cancel close the activity, since the dialog is its only remaining purpose.
		finish();
	}
}
