package net.renvevan.android.libs.props;

import net.renvevan.android.libs.Package;

/**
 * A setting stored in a Package under PropertyName(), shown by the item ItemID() of a layout with
 * the caption CaptionID() (0 for none).
 */
public abstract class Property<T> {
  protected final Package m_package;

  protected Property(Package owner) { m_package = owner; }

  public abstract String PropertyName();
  public abstract int ItemID();
  public abstract int CaptionID();
  /** Called once a new value has been stored. */
  public abstract boolean Updated();

  /**
   * The confirmation to ask before the requested value is stored, or null to store it at once.
   */
  public ConfirmDialog ConfirmDialog(Object requested) { return null; }

  public class ConfirmDialog {
    private final int m_title, m_message;
    public ConfirmDialog(int title_id, int message_id) {
      m_title = title_id;
      m_message = message_id;
    }
    public int TitleID() { return m_title; }
    public int MessageID() { return m_message; }
  }
}
