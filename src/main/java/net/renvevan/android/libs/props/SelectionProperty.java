package net.renvevan.android.libs.props;

import net.renvevan.android.libs.Package;

/**
 * A setting chosen from a list. The stored state is the index, which pairs the names of
 * ItemNameList() with the values of ItemValueList().
 */
public abstract class SelectionProperty<T> extends Property<T> {
  protected SelectionProperty(Package owner) { super(owner); }

  public abstract int DefaultIndex();
  public abstract T[] ItemValueList();
  public abstract String[] ItemNameList();

  /** The stored index, or DefaultIndex() when none is stored or it is out of the list. */
  public int Index() {
    final int i = m_package.Get(PropertyName(), DefaultIndex());
    return (i < 0 || i >= ItemValueList().length) ?DefaultIndex() :i;
  }
  /** Stores the index, then calls Updated(). */
  public void Index(int index) {
    m_package.Put(PropertyName(), index);
    Updated();
  }
  public T Value() { return ItemValueList()[Index()]; }
}
