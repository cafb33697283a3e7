/*
 * An on/off setting read from the owner's Package under PropertyName(), with DefaultChecked()
 * passed as the fallback, and written there before Updated() is called.
 */
package net.renvevan.android.libs.props;

import net.renvevan.android.libs.Package;

/**
 * An on/off setting.
 */
public abstract class CheckProperty<T> extends Property<T> {
  protected CheckProperty(Package owner) { super(owner); }

  public abstract String ValueText();
  public abstract boolean DefaultChecked();
  public abstract T[] CheckValueList();

  public boolean Checked() { return m_package.Get(PropertyName(), DefaultChecked()); }
  /** Stores the state, then calls Updated(). */
  public void Checked(boolean checked) {
    m_package.Put(PropertyName(), checked);
    Updated();
  }
}
