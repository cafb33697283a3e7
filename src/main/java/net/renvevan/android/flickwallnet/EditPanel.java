/*
 * Shows the images of one group and lets the user toggle whether each image has an entry in the
 * ImageListService store: tap toggles one, two buttons mark or unmark all after confirmation, and
 * a long tap shares the image. onCreate builds the list from two extras, or shows a dialog that
 * finishes the activity when there is nothing to show. Each list row starts as a progress-bar
 * placeholder and is queued in m_items. A polling loop started in onCreate takes rows off that
 * queue, loads thumbnail, description and selected state, and hands them to a context task that
 * swaps the placeholder for the real item.
 */
package net.renvevan.android.flickwallnet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import java.util.LinkedList;

import net.renvevan.android.libs.StartAction;
import net.renvevan.android.libs.Task;
import net.renvevan.android.libs.Variant;
import net.renvevan.android.libs.geometry.Size2;
import net.renvevan.android.libs.gui.BitmapFilter;
import net.renvevan.android.libs.gui.BitmapManager;
import net.renvevan.android.libs.gui.ClickItem;
import net.renvevan.android.libs.gui.DialogManager;
import net.renvevan.android.libs.gui.LayoutManager;
import net.renvevan.android.libs.gui.ListItem;
import net.renvevan.android.libs.gui.ListenerInfo;
import net.renvevan.android.libs.gui.ViewsActivity;

public final class EditPanel extends ViewsActivity implements
    ClickItem.Listener,
    ListItem.DataListener,
    ListItem.LayoutListener
{
  /**
   * Computed in onResume from 65 dp, with minimum_long(1) applied; used both for the placeholder
   * size and as the bound passed to LoadBitmap.
   */
  Size2      m_thumbnail_size;
  ImageListService.ImageList  m_list;
  /**
   * Rows waiting for content, shared by row binding and the loading loop; every access locks the
   * list itself.
   */
  private LinkedList<LoadItem> m_items; 
  private ImageListService.Connection m_loading_conn; 
  /**
   * Unselected captions use alpha 64 of 255, roughly a quarter-opaque white, against plain white
   * when selected.
   */
  private static void m_edit_select(ClickItem o_item, boolean i_selected)
  {
    o_item.SetCaption(
      o_item.getContext().getString(i_selected ? R.string.edit_selected : R.string.edit_unselected),
      i_selected ? Color.WHITE : Color.argb(64, 255, 255, 255)
    );
  }

  
  @Override
  public void onCreate(Variant.Interface i_local, Variant.Interface i_ext)
  {
    Views(R.layout.edit);
    boolean dbg = Config.GetDebug(this);
    
    MyLog log = new MyLog(Scope());
    // Both extras must be present; otherwise m_list stays null and the no-image dialog follows.
    String g = i_ext == null ? null : i_ext.String(Config.EDIT_PANEL_GROUP);
    Boolean ext = i_ext == null ? null : i_ext.Boolean(Config.EDIT_PANEL_EXTERNAL);
     
    if (dbg) log.Debug("edit panel group : " + g); 
    if (g != null && ext != null) m_list = new ImageListService.ImageList(Scope(),g,ext);
    if (m_list == null || m_list.Files().length == 0) {
      DialogManager.ListenerOK ok = new DialogManager.ListenerOK() {
        @Override public void onDialogOK(DialogManager.CommonDialog i_dlg, boolean i_ok) {finish();}
      };
      DialogManager.CommonDialog d = DialogManager.NewDialogOK(
          ok, this, getString(R.string.dlg_noimage)
      );
      d.show();
      
      
      return;
    }
    
    // Must exist before the list is bound, because onItemView registers rows into it.
    m_items = new LinkedList<LoadItem>(); 
    
    Views().ClickItem(this, R.id.eid_all_check);
    Views().ClickItem(this, R.id.eid_all_uncheck);
    Views().ListItem(this,this, R.id.eid_list);
    
    NewThreadTask(new Task(){
      @Override public void onTask(Task.Status i_st) {
        m_loading(i_st);
      }
    }).Async();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    
    // Recomputed on every resume, so rows bound afterwards use the current density.
    m_thumbnail_size =
        new Size2((int)LayoutManager.Activity.Views.DPtoPX(this, 65.0F)).minimum_long(1);
    m_edit_update();
  }
  private DialogManager.CommonDialog m_wait_dlg;

  
  private void m_wait_dialog_show()
  {
    // Stored because m_wait_dialog_close dismisses this same instance; the show and close tasks
    // are posted in that order from one task.
    m_wait_dlg = DialogManager.NewDialogWAIT(null, this, null, false, false);
    m_wait_dlg.show();
  }
  private void m_wait_dialog_close()
  {
    m_wait_dlg.dismiss();
    // Rebinding the list makes every visible row reload its selected state from the store.
    m_edit_update();
  }
  
  @Override
  public void onItemClicked(ClickItem i_clk, ClickItem.EventType i_check, ListenerInfo i_info)
  {
    int id = i_clk.getId();
    
    if (id == R.id.eid_all_check) {
      final DialogManager.ListenerYESNO yes =  new DialogManager.ListenerYESNO(){
       @Override public void onDialogYESNO(DialogManager.CommonDialog i_dlg, boolean i_cancel) 
       {
         if (i_cancel) return;
         
         NewThreadTask(new Task() {
           @Override public void onTask(Task.Status i_st) {
             i_st.NewContextTask(new Task() {
               @Override public void onTask(Task.Status i_st) { m_wait_dialog_show(); }
             }).Async();
             
             // One connection is reused for every file, and Finish is called on each put before
             // the next.
             ImageListService.Connection c = new ImageListService.Connection(EditPanel.this);
             for (ImageListService.FileInfo fi : m_list.Files()) ImageListService.PutFileInfo(c, fi, null, null).Finish();

             i_st.NewContextTask(new Task() {
               @Override public void onTask(Task.Status i_st) { m_wait_dialog_close(); }
             }).Async();
             
           }
         }).Async();
       }
      }; 
      DialogManager.CommonDialog d = DialogManager.NewDialogYESNO(yes, this, R.string.edit_confirm_check_all);
      d.show();
      return;
    }
    if (id == R.id.eid_all_uncheck) {
      final DialogManager.ListenerYESNO yes =  new DialogManager.ListenerYESNO(){
        @Override public void onDialogYESNO(DialogManager.CommonDialog i_dlg, boolean i_cancel)
        {
          if (i_cancel) return;
           
          NewThreadTask(new Task() {
            @Override public void onTask(Task.Status i_st) {
              i_st.NewContextTask(new Task() {
                @Override public void onTask(Task.Status i_st) { m_wait_dialog_show(); }
              }).Async();
              
              ImageListService.Connection c = new ImageListService.Connection(EditPanel.this);
              for (ImageListService.FileInfo fi : m_list.Files()) {
                // An entry is found by the file path under FILE_NAME_KEY2, the same key used when
                // reading selection.
                c.DeleteInterface(c.ThisInterface(ImageListService.FILE_NAME_KEY2,fi.file_path));
              }

              i_st.NewContextTask(new Task() {
                @Override public void onTask(Task.Status i_st) { m_wait_dialog_close(); }
              }).Async();
              
            }
          }).Async();
        }
      }; 
      DialogManager.CommonDialog d = DialogManager.NewDialogYESNO(yes, this, R.string.edit_confirm_uncheck_all);
      d.show();
      return;
    }

    // item views carry their list position + 1 as id
    if (id < 1 || id > m_list.Files().length) return;
    // Example: a click on the item with id 3 maps to Files()[2].
    ImageListService.FileInfo fi = m_list.Files()[id - 1];
    
    if (i_check == ClickItem.EventType.LONG_TAPPED) {
      new StartAction(this, Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT).TypeAndData("image/*", fi.content_uri).Start();
      return;
    }
    
    
    ImageListService.Connection c = new ImageListService.Connection(this);
    Variant.Interface i = c.ThisInterface(ImageListService.FILE_NAME_KEY2,fi.file_path);
    // Toggles against the store: an existing entry is deleted, a missing one is added, and the
    // caption then shows the new state !sel.
    boolean sel = i != null;
    if (sel)  
      c.DeleteInterface(i);
    else
      ImageListService.PutFileInfo(c, fi, null, null).Finish();

    m_edit_select(Views().ClickItem(id), !sel);
    
  }
  
  /**
   * Rows carry no data objects; their content comes from the loading loop instead.
   */
  @Override public ListItem.Data onItemData(int i_index, int i_flags){
    return null; 
  } 
  @Override public int onItemCount(){
    return m_list.Files().length;
  }
  
  private void m_edit_update()
  {
    ListItem li = Views().ListItem(R.id.eid_list);
    if (li != null) li.ListItemModified();
  }
  
  @Override public void onItemScroll(int i_state){
  }
  @Override public void onItemScroll(int i_first, int i_visible_count, int i_total){
  }
  
  /**
   * Only an empty frame sized by the list; onItemView(View, ...) fills it with a placeholder.
   */
  @Override
  public View onItemView(Context o_ct, AbsListView.LayoutParams i_lp)
  {
    FrameLayout f = new FrameLayout(o_ct);
    f.setLayoutParams(i_lp);
    return f;
  }
  @Override public void onItemView(View o_view, int i_pos, ListItem.Data i_data)
  {
    // The frame keeps the 0-based position, which m_register turns into the Files() index; the
    // inner ClickItem later gets position + 1.
    o_view.setId(i_pos);
    FrameLayout f = (FrameLayout)o_view;
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
        m_thumbnail_size.width,
        m_thumbnail_size.height
    );
    View pb = LayoutManager.Activity.Views.ProgressBarRound(this); 

    
    // Clears whatever a recycled frame showed for its previous position.
    f.removeAllViews();
    f.addView(pb, lp);
    
    // A recycled frame may already be queued for an older position; the loop then drops that older
    // entry.
    m_register(f);
  }
  
  private class LoadItem {
    int index;
    FrameLayout view;
  }
  
  private void m_register(FrameLayout i_root)
  {
    LoadItem li = new LoadItem();
    li.index = i_root.getId();
    li.view = i_root;
    
    synchronized(m_items) {
      m_items.add(li);
    }
  }
  /**
   * Matches by object identity, not by index.
   */
  private boolean m_register_check(FrameLayout i_root)
  {
    synchronized(m_items) {
      for (LoadItem li : m_items) {
        if (li.view == i_root) return true;
      }
    }
    return false;
  }
  
  private void m_loading(Task.Status i_st)
  {
    m_loading_conn = new ImageListService.Connection(i_st.Context());
    // Polls until the task reports it should stop.
    while (i_st.Continue()) {
      LoadItem t = null;
      synchronized(m_items) {
        if (!m_items.isEmpty()) {
          t = m_items.poll();
        }
        if (t != null) {
          // the view was registered again for another position; load that one later
          if (m_register_check(t.view)) t = null;
          
        }
      }
      // With nothing usable, the loop yields and sleeps before polling again instead of spinning.
      if (t == null) {
        Thread.yield();
        Task.Status.Sleep();
        continue;
      }
      final LoadItem li = t;
      
      // The index is the frame's id captured when it was registered.
      final ImageListService.FileInfo fi = m_list.Files()[li.index]; 
      final ImageListService.ExtraInfo ei = m_list.ExtraInfoFromUri(fi.content_uri);
      
      // Selection is read through the loop's own connection.
      final boolean sel =
          m_loading_conn.ThisInterface(ImageListService.FILE_NAME_KEY2,fi.file_path) != null;
      // A null result is turned into the error icon by m_set_item.
      final Bitmap bmp =
          BitmapManager.LoadBitmap(
              new BitmapFilter.OrientationRotationID(this, fi.content_uri),
              new BitmapManager.ContentInput(this, fi.content_uri),
              m_thumbnail_size,
              true, false
          );
      final String desc = i_st.Context().getString(R.string.edit_item,ei.date, ei.title);
      
      // A stop requested during the load returns before anything is posted.
      if (!i_st.Continue()) return;
      NewContextTask(new Task(){
        @Override public void onTask(Task.Status i_st) {
          // Checked again on the context task: if the frame was registered anew while loading,
          // this result belongs to an old position and is dropped.
          synchronized(EditPanel.this){
            if (!m_register_check(li.view)) m_set_item(i_st,bmp,desc,li,sel);
          }
        }
      }).Async();
        
      // Pauses between items so loading does not run back to back.
      Task.Status.Sleep();
    }
  }
  
  private void m_set_item(
      Task.Status i_st,
      Bitmap i_bmp, 
      String i_desc,
      LoadItem i_item,
      boolean i_sel
  ) {
    // A fresh edit_item layout is inflated for every row that is filled in.
    LayoutManager.ContextInterface v = 
        LayoutManager.Activity.Views.ContextInterface(i_st.Context(),R.layout.edit_item);

    ClickItem itm = v.ClickItem(this, R.id.eid_click)
      .SetIcon(m_thumbnail_size.width, m_thumbnail_size.height)
      .SetDescription(i_desc);
    if (i_bmp == null)
      itm.SetIcon(R.drawable.icon_error);
    else
      itm.SetIcon(i_bmp);
    // Example: row 0 gets id 1, which onItemClicked maps back to Files()[0].
    itm.setId(i_item.index + 1);
    m_edit_select(itm,i_sel);
    
    // Replaces the placeholder progress bar with the inflated item.
    i_item.view.removeAllViews();
    i_item.view.addView(v.View());
  }
}
