package net.renvevan.android.libs.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renvevan.android.libs.props.CheckProperty;
import net.renvevan.android.libs.props.Property;
import net.renvevan.android.libs.props.SelectionProperty;

/**
 * A tappable item: an icon, a caption, a description and a check box, each shown once it is set.
 * The layout may give the caption (android:text) and the description (android:summary). Taps
 * and long taps go to its Listener.
 */
public class ClickItem extends LinearLayout {
  /** How the item was touched. */
  public enum EventType { TAPPED, LONG_TAPPED }

  public interface Listener {
    void onItemClicked(ClickItem item, EventType type, ListenerInfo info);
  }

  private static final int[] ATTRS = { android.R.attr.text, android.R.attr.summary };

  private final ImageView m_icon;
  private final TextView m_caption;
  private final TextView m_description;
  private final CheckBox m_check;
  private Listener m_listener;
  /** The property SetProperty bound the item to, or null. */
  private Property<?> m_property;

  public ClickItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    final int pad = (int)LayoutManager.Activity.Views.DPtoPX(context, 8);
    setPadding(pad, pad, pad, pad);
    setGravity(Gravity.CENTER_VERTICAL);
    m_icon = new ImageView(context);
    m_icon.setVisibility(GONE);
    addView(m_icon);
    final LinearLayout texts = new LinearLayout(context);
    texts.setOrientation(VERTICAL);
    m_caption = new TextView(context);
    m_caption.setTextAppearance(android.R.style.TextAppearance_Medium);
    texts.addView(m_caption);
    m_description = new TextView(context);
    m_description.setTextAppearance(android.R.style.TextAppearance_Small);
    texts.addView(m_description);
    // Beside the icon the texts take the rest of the row; under it, the item's width.
    addView(texts, (getOrientation() == VERTICAL)
      ?new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
      :new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    m_check = new CheckBox(context);
    m_check.setClickable(false);
    m_check.setFocusable(false);
    m_check.setVisibility(GONE);
    addView(m_check);

    final TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
    SetCaption(a.getString(0));
    SetDescription(a.getString(1));
    a.recycle();

    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) { m_event(EventType.TAPPED); }
    });
    setOnLongClickListener(new OnLongClickListener() {
      @Override public boolean onLongClick(View v) { return m_event(EventType.LONG_TAPPED); }
    });
  }

  private boolean m_event(EventType type) {
    if (m_listener == null) return false;
    m_listener.onItemClicked(this, type, new ListenerInfo());
    return true;
  }

  public void SetListener(Listener listener) { m_listener = listener; }

  /** The caption; null or "" hides it. */
  public void SetCaption(String caption) { m_set(m_caption, caption); }
  /** The caption in the colour argb. */
  public void SetCaption(String caption, int argb) {
    SetCaption(caption);
    m_caption.setTextColor(argb);
  }
  /** The description; null or "" hides it. */
  public ClickItem SetDescription(String description) {
    m_set(m_description, description);
    return this;
  }
  private static void m_set(TextView view, String text) {
    view.setText(text);
    view.setVisibility((text == null || text.length() == 0) ?GONE :VISIBLE);
  }
  /** The size of the icon in pixels. */
  public ClickItem SetIcon(int width, int height) {
    m_icon.setLayoutParams(new LayoutParams(width, height));
    m_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    return this;
  }
  public void SetIcon(int drawable_id) {
    m_icon.setImageResource(drawable_id);
    m_icon.setVisibility(VISIBLE);
  }
  public void SetIcon(Bitmap bitmap) {
    m_icon.setImageBitmap(bitmap);
    m_icon.setVisibility(VISIBLE);
  }
  /**
   * Shows the check box in the given state; an item bound to a check property also stores the
   * state there, as a tap does.
   */
  public void SetCheck(boolean checked) {
    if (m_property instanceof CheckProperty) ((CheckProperty<?>)m_property).Checked(checked);
    m_show_check(checked);
  }
  private void m_show_check(boolean checked) {
    m_check.setChecked(checked);
    m_check.setVisibility(VISIBLE);
  }

  /** Shows the current value of the property: its check state, or its selected name. */
  private void m_show(Property<?> property) {
    if (property instanceof CheckProperty) m_show_check(((CheckProperty<?>)property).Checked());
    else if (property instanceof SelectionProperty) {
      final SelectionProperty<?> s = (SelectionProperty<?>)property;
      SetDescription(s.ItemNameList()[s.Index()]);
    }
  }

  /**
   * Binds the item property.ItemID() of views to the property: the caption CaptionID() (when not
   * 0; else the layout's), its current value, and the context as listener when it is one.
   */
  static public void SetProperty(
      Context context, LayoutManager.ContextInterface views, Property<?> property) {
    final ClickItem c = views.ClickItem(property.ItemID());
    if (c == null) return;
    if (property.CaptionID() != 0) c.SetCaption(context.getString(property.CaptionID()));
    c.m_property = property;
    c.m_show(property);
    if (context instanceof Listener) c.SetListener((Listener)context);
  }

  /**
   * Returns false when id is not the property's item. Else changes the property as its kind says
   * and shows the new value: a check property is toggled (after its ConfirmDialog, when it gives
   * one); a selection property opens the list of its names and stores the one chosen.
   */
  static public boolean UpdateProperty(
      LayoutManager.ContextInterface views, final Property<?> property, int id) {
    if (property.ItemID() != id) return false;
    final ClickItem c = views.ClickItem(id);
    if (c == null) return false;
    final Context ctx = c.getContext();
    if (property instanceof CheckProperty) {
      final CheckProperty<?> p = (CheckProperty<?>)property;
      final boolean checked = !p.Checked();
      final Property<?>.ConfirmDialog d = p.ConfirmDialog(Boolean.valueOf(checked));
      if (d == null) {
        p.Checked(checked);
        c.m_show(p);
      } else {
        final DialogManager.CommonDialog yn = DialogManager.NewDialogYESNO(
          new DialogManager.ListenerYESNO() {
            @Override public void onDialogYESNO(DialogManager.CommonDialog dlg, boolean cancel) {
              if (cancel) return;
              p.Checked(checked);
              c.m_show(p);
            }
          }, ctx, d.MessageID());
        if (d.TitleID() != 0) yn.setTitle(d.TitleID());
        yn.show();
      }
    } else if (property instanceof SelectionProperty) {
      final SelectionProperty<?> p = (SelectionProperty<?>)property;
      new AlertDialog.Builder(ctx)
        .setTitle(c.m_caption.getText())
        .setSingleChoiceItems(p.ItemNameList(), p.Index(), new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dlg, int which) {
            dlg.dismiss();
            p.Index(which);
            c.m_show(p);
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    }
    return true;
  }
}
