package net.renvevan.android.libs.gui;

import android.view.Menu;
import android.view.MenuItem;

import net.renvevan.android.libs.Scope;

/**
 * An option menu inflated from a menu resource; its selections go to a MenuInterface.Selected.
 */
public class OptionMenu implements Scope.OptionMenu {
  private final MenuInterface.Selected m_selected;
  private final int m_menu_id;
  private Scope.Activity m_activity;

  /** next is not used. */
  public OptionMenu(Scope.OptionMenu next, MenuInterface.Selected selected, int menu_id) {
    m_selected = selected;
    m_menu_id = menu_id;
  }

  @Override
  public void onOptionMenuAttach(Scope.Activity activity) {
    m_activity = activity;
  }
  /** Inflates the menu resource the first time; the menu is always shown. */
  @Override
  public boolean onOptionMenuCreate(Menu menu, boolean first) {
    if (first) m_activity.getMenuInflater().inflate(m_menu_id, menu);
    return true;
  }
  @Override
  public boolean onOptionMenuSelected(MenuItem item) {
    return m_selected.onMenuSelected(new MenuInterface.ItemInfo(item));
  }
}
