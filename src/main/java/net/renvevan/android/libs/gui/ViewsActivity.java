package net.renvevan.android.libs.gui;

import net.renvevan.android.libs.Scope;

/**
 * An activity whose content is a layout resource, with its views found through Views().
 */
public abstract class ViewsActivity extends Scope.Activity {
  private volatile LayoutManager.ContextInterface m_views;

  /** Sets the layout as the content. */
  protected void Views(int layout_id) {
    setContentView(layout_id);
    m_views = new LayoutManager.ContextInterface(getWindow().getDecorView());
  }
  /** Finds the views of the content; null until Views(int) has set it. */
  protected LayoutManager.ContextInterface Views() { return m_views; }
}
