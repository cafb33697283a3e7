package net.renvevan.android.libs.gui;

import android.view.MenuItem;

/**
 * The callbacks of an option menu.
 */
final public class MenuInterface {
  private MenuInterface() {}

  /** Called when an item of the menu is chosen. */
  public interface Selected {
    /** Returns true when the selection was handled. */
    boolean onMenuSelected(ItemInfo info);
  }

  /** The chosen menu item. */
  final public static class ItemInfo {
    private final MenuItem m_item;
    ItemInfo(MenuItem item) { m_item = item; }
    /** The item's resource id. */
    public int GetID() { return m_item.getItemId(); }
  }
}
