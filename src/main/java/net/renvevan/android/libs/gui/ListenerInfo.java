package net.renvevan.android.libs.gui;

/**
 * Further facts about an item event, handed to ClickItem.Listener. None are defined yet.
 */
public class ListenerInfo {
  ListenerInfo() {}
}
