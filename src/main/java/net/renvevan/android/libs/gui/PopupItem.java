package net.renvevan.android.libs.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A marker image (android:src in the layout) that is shown or hidden.
 */
public class PopupItem extends ImageView {
  public PopupItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /** Shows the marker when popup is true, else hides it. */
  public void Popup(boolean popup) {
    setVisibility(popup ?VISIBLE :GONE);
  }
}
